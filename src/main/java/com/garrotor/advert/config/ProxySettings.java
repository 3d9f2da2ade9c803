/*
 * Turns the "url" setting into a base URL that always has a scheme and a trailing slash, picking
 * http or https from AdvertUtils.isHttpAllowed(). An empty or missing url falls back to a built-in
 * host in the matching scheme.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.internal.AdvertUtils;

/**
 * Class representing current url related settings.
 */
public class ProxySettings extends BaseSettings {
    /**
     * Endpoint url
     */
    private String url;

    /**
     * Initializes new instance of {@link ProxySettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    ProxySettings(String defaultConfig) {
        super(defaultConfig);
    }

    @Override
    void parseConfig(String config) {
        url = JsonUtils.readString(config, "url", false, null);
        if (TextUtils.isEmpty(url)) {
            if (AdvertUtils.isHttpAllowed()) {
                url = "http://app.sdk.example/";
            } else {
                url = "https://app.sdk.example/";
            }
        } else {
            if(!url.startsWith("http://") && !url.startsWith("https://"))
            {
                url = "http://" + url;
            }
            if(!AdvertUtils.isHttpAllowed() && !url.startsWith("https://"))
            {
                url = url.replace("http://", "https://");
            }
        }
        // Applies to both the configured URL and the fallbacks; the fallbacks already end with
        // "/", so they pass through unchanged.
        if(!url.endsWith("/"))
        {
            url = url + "/";
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ProxySettings that = (ProxySettings) o;

        return url != null ? url.equals(that.url) : that.url == null;

    }

    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
