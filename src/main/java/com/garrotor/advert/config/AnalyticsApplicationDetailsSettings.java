/*
 * Parses a JSON module config into an enabled flag, a normalized endpoint, a compression mode, a
 * proxy flag, a list of extra SDKs and an AppSettings object. parseExtra fills the inherited
 * allowList and denyList from "include" and "exclude", each defaulting to an empty list, and
 * parseConfig passes those same fields to AppSettings. The module is enabled only when four things
 * hold: the "enabled" key is set, the inherited allowAll is false, a real endpoint exists, and
 * AppSettings reports itself enabled. If any of these fails, the module is off.
 */
package com.garrotor.advert.config;

import androidx.annotation.IntRange;

import com.garrotor.advert.internal.AdvertUtils;

import java.util.List;

/**
 * Class representing current module settings.
 */
public class AnalyticsApplicationDetailsSettings extends FilteredSettings {

    /**
     * Endpoint, ending with a slash unless it is "N/A".
     */
    private String endpoint;

    /**
     * module enablement flag
     */
    private boolean enabled;

    /**
     * additional sdks configuration
     */
    private List<String> additionalSdks;

    /**
     * Compression mode.
     */
    @IntRange(from = 0, to = 1)
    private int compressionMode;

    /**
     * If data should be proxied.
     */
    private boolean proxyData;

    /**
     * Rebuilt on each parseConfig call; transient keeps it out of Java serialization, yet equals
     * and hashCode still compare it.
     */
    public transient AppSettings appSettings;

    /**
     * Initializes new instance of {@link AnalyticsApplicationDetailsSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    AnalyticsApplicationDetailsSettings(String defaultConfig) {
        // BaseSettings' constructor calls parseConfig from inside this super call, so any field
        // initializer added here would run afterwards and overwrite the parsed value.
        super(defaultConfig);
    }

    @Override
    void parseExtra(String config) {
        this.allowList = JsonUtils.readStringList(config, "include", false, new String[0]);
        this.denyList = JsonUtils.readStringList(config, "exclude", false, new String[0]);
    }

    @Override
    void parseConfig(String config) {
        super.parseConfig(config);
        // Defaults to true when the key is absent, but an allowAll of true forces the module off
        // whatever the key says.
        enabled = JsonUtils.readBoolean(config, "enabled", true) && !allowAll;
        endpoint = AdvertUtils.valueOrDefault(JsonUtils.readString(config, "endpoint", false, "N/A"),
                "N/A");
        if (!"N/A".equals(endpoint)) {
            char lastChar = endpoint.charAt(endpoint.length() - 1);
            if (lastChar != '/') {
                endpoint = endpoint + "/";
            }
        }
        // An endpoint still equal to "N/A" here means there is nowhere to send to, so the module
        // is disabled.
        if ("N/A".equals(AdvertUtils.valueOrDefault(endpoint, "N/A"))) {
            enabled = false;
        }
        // Only the exact string "none" selects 0; an absent key (null) or any other value, such as
        // "gzip", yields 1.
        String compression = JsonUtils.readString(config, "compression", false, null);
        if ("none".equals(compression)) {
            compressionMode = 0;
        } else {
            compressionMode = 1;
        }
        proxyData = JsonUtils.readBoolean(config, "proxy_data", false);
        additionalSdks = JsonUtils.readStringList(config, "additional_sdks", false, new String[0]);

        // When disabled, the no-argument AppSettings is used instead of one filtered by the lists;
        // if AppSettings then reports itself disabled, this module is disabled too.
        appSettings = enabled ? new AppSettings(allowList, denyList) : new AppSettings();
        if (!appSettings.isEnabled()) {
            enabled = false;
        }
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getAdditionalSdks() {
        return additionalSdks;
    }

    public int getCompressionMode() {
        return compressionMode;
    }

    public boolean isProxyData() {
        return proxyData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        AnalyticsApplicationDetailsSettings that = (AnalyticsApplicationDetailsSettings) o;

        if (enabled != that.enabled) return false;
        if (compressionMode != that.compressionMode) return false;
        if (proxyData != that.proxyData) return false;
        if (endpoint != null ? !endpoint.equals(that.endpoint) : that.endpoint != null) return false;
        if (additionalSdks != null ? !additionalSdks.equals(that.additionalSdks) : that.additionalSdks != null) return false;
        return !(appSettings != null ? !appSettings.equals(that.appSettings) : that.appSettings != null);
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        result = 31 * result + (additionalSdks != null ? additionalSdks.hashCode() : 0);
        result = 31 * result + compressionMode;
        result = 31 * result + (proxyData ? 1 : 0);
        result = 31 * result + (appSettings != null ? appSettings.hashCode() : 0);
        return result;
    }
}
