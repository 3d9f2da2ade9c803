package com.garrotor.advert.config;

import androidx.annotation.Nullable;

/**
 * Basic toggled settings.
 * <p/>
 * Enabled setting is supported by this class.
 */
abstract class ToggledSettings extends BaseSettings {

    /**
     * If current setting is enabled
     */
    private boolean enabled;

    /**
     * Initializes new instance of a {@link ToggledSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    ToggledSettings(String defaultConfig) {
        super(defaultConfig);
    }

    /**
     * Parses settings from configuration
     *
     * @param config configuration, if enabled flag is not present we use default value {@link #isDefaultEnabled()}
     */
    @Override
    void parseConfig(String config) {
        // When the flag is absent, isDefaultEnabled supplies the value; the subclass method runs
        // during construction.
        enabled = JsonUtils.readBoolean(config, "enabled", isDefaultEnabled());

        endpoint = JsonUtils.readString(config, "endpoint", false, getDefaultEndpoint());
        // "N/A" in any letter case becomes a null endpoint, so getEndpoint is nullable.
        if ("N/A".equalsIgnoreCase(endpoint)) endpoint = null;
    }

    /**
     * Gets the default endpoint used during {@link #parseConfig(String)}
     * @return default endpoint
     */
    protected abstract String getDefaultEndpoint();

    /**
     * Gets the default value of the 'enabled'
     * @return default value of the 'enabled'
     */
    protected abstract boolean isDefaultEnabled();

    /**
     * If current setting is enabled
     *
     * @return if enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Any initializer placed here would run after the super constructor's parse and reset the
     * endpoint.
     */
    private String endpoint;

    @Nullable
    public String getEndpoint() {
        return endpoint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ToggledSettings that = (ToggledSettings) o;

        if (enabled != that.enabled) return false;
        return !(endpoint != null ? !endpoint.equals(that.endpoint) : that.endpoint != null);
    }

    @Override
    public int hashCode() {
        int result = (enabled ? 1 : 0);
        result = 31 * result + (endpoint != null ? endpoint.hashCode() : 0);

        return result;
    }
}
