package com.garrotor.advert.config;

public class ThrottleConfig extends IntervalSettings {

    ThrottleConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        return 86400000L;
    }
}
