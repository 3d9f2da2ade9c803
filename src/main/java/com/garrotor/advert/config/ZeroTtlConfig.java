package com.garrotor.advert.config;

public class ZeroTtlConfig extends IntervalSettings {

    ZeroTtlConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        return 0;
    }
}
