package com.garrotor.advert.config;

/**
 * SdkConfig builds this from the notifications section, not from a section named after it.
 */
public class DeveloperSetting extends BaseSettings {

    private boolean developer;

    DeveloperSetting(String config) {
        super(config);
    }

    @Override
    void parseConfig(String config) {
        // True is passed as the fallback, so developer mode is on unless the config turns it off.
        developer = JsonUtils.readBoolean(config, "developer", true);
    }

    public boolean isDeveloper() {
        return developer;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DeveloperSetting that = (DeveloperSetting) o;

        return developer == that.developer;
    }

    @Override
    public int hashCode() {
        return developer ? 1 : 0;
    }
}
