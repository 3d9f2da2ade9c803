package com.garrotor.advert.config;

import android.text.format.DateUtils;

/**
 * Daily-interval settings.
 */
public class ApplicationDetailsIntervalConfig extends IntervalSettings {
    /**
     * Initializes new instance of a {@link ApplicationDetailsIntervalConfig} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    ApplicationDetailsIntervalConfig(String defaultConfig) {
        super(defaultConfig);
    }

    /**
     * Equals DateUtils.DAY_IN_MILLIS, the value the other daily configs return.
     */
    @Override
    long defaultInterval() {
        // 24 * 3,600,000 = 86,400,000 ms, one day.
        return 24 * DateUtils.HOUR_IN_MILLIS;
    }
}
