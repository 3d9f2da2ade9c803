package com.garrotor.advert.config;

public class IntervalConfig extends LocationSettings {

    IntervalConfig(String config) {
        super(config);
    }

    @Override
    int defaultForegroundInterval() {
        return 420000;
    }
}
