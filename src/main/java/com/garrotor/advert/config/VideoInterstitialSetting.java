package com.garrotor.advert.config;

/**
 * SdkConfig builds this from the ads section.
 */
public class VideoInterstitialSetting extends BaseSettings {

    private boolean videoInterstitial;

    VideoInterstitialSetting(String config) {
        super(config);
    }

    @Override
    void parseConfig(String config) {
        // Off when the key is missing.
        videoInterstitial = JsonUtils.readBoolean(config, "video_interstitial", false);
    }

    public boolean isVideoInterstitial() {
        return videoInterstitial;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        VideoInterstitialSetting that = (VideoInterstitialSetting) o;

        return videoInterstitial == that.videoInterstitial;
    }

    @Override
    public int hashCode() {
        return videoInterstitial ? 1 : 0;
    }
}
