package com.garrotor.advert.config;

public class CreativeErrorConfig extends ToggledSettings {

    CreativeErrorConfig(String config) {
        super(config);
    }

    @Override
    protected String getDefaultEndpoint() {
        return "http://go.ads.example/t";
    }

    /**
     * Off by default. The default endpoint uses plain http.
     */
    @Override
    protected boolean isDefaultEnabled() {
        return false;
    }

}
