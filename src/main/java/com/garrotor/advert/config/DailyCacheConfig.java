package com.garrotor.advert.config;

public class DailyCacheConfig extends IntervalSettings {
    DailyCacheConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        return 86400000L;
    }
}
