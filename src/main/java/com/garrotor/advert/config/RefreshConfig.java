package com.garrotor.advert.config;

public class RefreshConfig extends IntervalSettings {

    RefreshConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        return 86400000L;
    }
}
