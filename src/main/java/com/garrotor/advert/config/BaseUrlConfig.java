package com.garrotor.advert.config;

import androidx.annotation.NonNull;

import com.garrotor.advert.Logger;
import com.garrotor.advert.internal.AdvertUtils;

public class BaseUrlConfig extends BaseSettings {

    private String displayBaseUrl;

    private String videoBaseUrl;

    BaseUrlConfig(String config) {
        super(config);
    }

    @Override
    void parseConfig(String config) {
        displayBaseUrl = JsonUtils.readString(config, "display_base_url", false, "adcel.ads.example/banner");
        displayBaseUrl = withScheme(displayBaseUrl);

        // If parseUrl rejects the value, it falls back to the default. The logged URL already has
        // the scheme prepended.
        if (AdvertUtils.parseUrl(displayBaseUrl, null) == null) {
            Logger.d(String.format("The configured display ads base url: '%1$s' is not valid, using the default url.", displayBaseUrl));
            displayBaseUrl = "adcel.ads.example/banner";
            displayBaseUrl = withScheme(displayBaseUrl);
        }

        videoBaseUrl = JsonUtils.readString(config, "video_base_url", false, "adcel.ads.example/vast");
        videoBaseUrl = withScheme(videoBaseUrl);

        if (AdvertUtils.parseUrl(videoBaseUrl, null) == null) {
            Logger.d(String.format("The configured video ads base url: '%1$s' is not valid, using the default url.", videoBaseUrl));
            videoBaseUrl = "adcel.ads.example/vast";
            videoBaseUrl = withScheme(videoBaseUrl);
        }
    }

    @NonNull
    private String withScheme(@NonNull String displayBaseUrl) {
        final boolean d = AdvertUtils.useHttp();
        return displayBaseUrl.toLowerCase().startsWith("http://") || displayBaseUrl.toLowerCase().startsWith("https://") ?
                displayBaseUrl : (d ? "http://" : "https://") + displayBaseUrl;
    }

    public String getDisplayBaseUrl() {
        return displayBaseUrl;
    }

    public String getVideoBaseUrl() {
        return videoBaseUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BaseUrlConfig that = (BaseUrlConfig) o;

        if (displayBaseUrl != null ? !displayBaseUrl.equals(that.displayBaseUrl) : that.displayBaseUrl != null)
            return false;
        return videoBaseUrl != null ? videoBaseUrl.equals(that.videoBaseUrl) : that.videoBaseUrl == null;

    }

    @Override
    public int hashCode() {
        int result = displayBaseUrl != null ? displayBaseUrl.hashCode() : 0;
        result = 31 * result + (videoBaseUrl != null ? videoBaseUrl.hashCode() : 0);
        return result;
    }
}
