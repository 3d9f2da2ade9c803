package com.garrotor.advert.config;

import android.text.format.DateUtils;

public class IntegrationDetailsIntervalConfig extends IntervalSettings {

    IntegrationDetailsIntervalConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        // One day, 86,400,000 ms.
        return DateUtils.DAY_IN_MILLIS;
    }
}
