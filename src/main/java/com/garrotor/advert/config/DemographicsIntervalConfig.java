package com.garrotor.advert.config;

import android.text.format.DateUtils;

public class DemographicsIntervalConfig extends IntervalSettings {
    DemographicsIntervalConfig(String config) {
        super(config);
    }

    /**
     * One day, 86,400,000 ms.
     */
    @Override
    long defaultInterval() {
        return DateUtils.DAY_IN_MILLIS;
    }
}
