package com.garrotor.advert.config;

import android.text.TextUtils;

/**
 * Abstract base class for all settings.
 * <p/>
 * Contains abstract method which should parse settings from config in json format.
 */
public abstract class BaseSettings {

    protected final String rawConfig;

    /**
     * Initializes new instance of a {@link BaseSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    BaseSettings(String defaultConfig) {
        // rawConfig is assigned before parseConfig runs, but subclass field initializers run after
        // it.
        rawConfig = defaultConfig;
        parseConfig(defaultConfig);
    }

    /**
     * Parses configuration from the json
     *
     * @param config json to parse from
     */
    abstract void parseConfig(String config);

    @Override
    public String toString() {
        // toString falls back to Object's form when there is no raw config.
        if (!TextUtils.isEmpty(rawConfig)) {
            return rawConfig;
        } else {
            return super.toString();
        }
    }
}
