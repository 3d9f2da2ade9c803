package com.garrotor.advert.config;

public class ImmediateRefreshConfig extends IntervalSettings {

    ImmediateRefreshConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        return 86400000L;
    }
}
