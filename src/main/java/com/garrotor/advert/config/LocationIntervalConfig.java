package com.garrotor.advert.config;

public class LocationIntervalConfig extends LocationSettings {

    LocationIntervalConfig(String config) {
        super(config);
    }

    /**
     * Only the foreground default is overridden here.
     */
    @Override
    int defaultForegroundInterval() {
        return 420000;
    }
}
