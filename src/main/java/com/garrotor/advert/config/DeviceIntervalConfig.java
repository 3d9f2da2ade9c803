package com.garrotor.advert.config;

import android.text.format.DateUtils;

public class DeviceIntervalConfig extends IntervalSettings {

    DeviceIntervalConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        // One day, 86,400,000 ms.
        return DateUtils.DAY_IN_MILLIS;
    }
}
