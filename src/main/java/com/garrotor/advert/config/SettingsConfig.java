/*
 * Keeps eight switches for device settings, each filled in initFlags by asking the inherited
 * isIncluded check about one key beginning "settings_". The constructors pass optional include and
 * exclude lists to PrefixFilter; the fields stay false until initFlags runs, and the getters
 * report them. equals and hashCode extend the superclass's comparison with all eight flags.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Settings config
 */
public class SettingsConfig extends PrefixFilter {

    private boolean timezone;
    private boolean locationEnabledGlobal;
    private boolean language;
    private boolean region;
    private boolean proxy;
    private boolean externalStorage;
    private boolean fineLocation;
    private boolean coarseLocation;

    SettingsConfig() {
        super();
    }

    SettingsConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    /**
     * Key casing differs from the fields: locationEnabledGlobal checks the all-lowercase
     * settings_locationenabledglobal, while externalStorage, fineLocation and coarseLocation keep
     * camel case; renaming a field leaves its key unchanged.
     */
    @Override
    void initFlags() {
        timezone = isIncluded("settings_timezone");
        locationEnabledGlobal = isIncluded("settings_locationenabledglobal");
        language = isIncluded("settings_language");
        region = isIncluded("settings_region");
        proxy = isIncluded("settings_proxy");
        externalStorage= isIncluded("settings_externalStorage");
        fineLocation = isIncluded("settings_fineLocation");
        coarseLocation = isIncluded("settings_coarseLocation");
    }

    public boolean getTimezone() {
        return timezone;
    }

    public boolean getLocationEnabledGlobal() {
        return locationEnabledGlobal;
    }

    public boolean getLanguage() {
        return language;
    }

    public boolean getRegion() {
        return region;
    }

    public boolean getProxy() {
        return proxy;
    }

    public boolean getExternalStorage() {
        return externalStorage;
    }

    public boolean getFineLocation() {
        return fineLocation;
    }

    /**
     * Same runtime class and equal superclass state first, then all eight flags including
     * coarseLocation; the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SettingsConfig that = (SettingsConfig)o;

        if (timezone != that.timezone) return false;
        if (locationEnabledGlobal != that.locationEnabledGlobal) return false;
        if (language != that.language) return false;
        if (region != that.region) return false;
        if (proxy != that.proxy) return false;
        if (externalStorage != that.externalStorage) return false;
        if (fineLocation != that.fineLocation) return false;
        return coarseLocation == that.coarseLocation;

    }

    /**
     * Starts from the superclass hash and folds in the same eight flags as equals, each as 1 or 0
     * with factor 31, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (timezone ? 1 : 0);
        result = 31 * result + (locationEnabledGlobal ? 1 : 0);
        result = 31 * result + (language ? 1 : 0);
        result = 31 * result + (region ? 1 : 0);
        result = 31 * result + (proxy ? 1 : 0);
        result = 31 * result + (externalStorage ? 1 : 0);
        result = 31 * result + (fineLocation ? 1 : 0);
        result = 31 * result + (coarseLocation ? 1 : 0);
        return result;
    }

    @Override
    String getPrefix() {
        return "settings";
    }
}
