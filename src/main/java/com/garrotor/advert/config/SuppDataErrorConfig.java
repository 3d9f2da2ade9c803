package com.garrotor.advert.config;

public class SuppDataErrorConfig extends ToggledSettings {

    /**
     * The default endpoint is null, unlike CreativeErrorConfig's http default.
     */
    private static final String DEFAULT_ENDPOINT = null;

    @Override
    protected String getDefaultEndpoint() {
        return DEFAULT_ENDPOINT;
    }

    SuppDataErrorConfig(String config) {
        super(config);
    }

    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }
}
