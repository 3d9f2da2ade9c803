package com.garrotor.advert.config;

public class TrackingConfig extends ToggledSettings {

    TrackingConfig(String config) {
        super(config);
    }

    @Override
    protected String getDefaultEndpoint() {
        return "http://go.ads.example/t";
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

}
