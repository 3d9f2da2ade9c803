package com.garrotor.advert.config;

public class AnalyticsConfig extends ToggledSettings {

    private static final String DEFAULT_ENDPOINT = null;

    @Override
    protected String getDefaultEndpoint() {
        return DEFAULT_ENDPOINT;
    }

    AnalyticsConfig(String config) {
        super(config);
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }
}
