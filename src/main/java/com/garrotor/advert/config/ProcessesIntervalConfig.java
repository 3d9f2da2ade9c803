package com.garrotor.advert.config;

public class ProcessesIntervalConfig extends IntervalSettings {

    ProcessesIntervalConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        // Default interval is 0, not a time span like the daily configs.
        return 0;
    }
}
