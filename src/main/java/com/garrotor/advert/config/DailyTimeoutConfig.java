package com.garrotor.advert.config;

public class DailyTimeoutConfig extends IntervalSettings {

    DailyTimeoutConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        return 86400000L;
    }
}
