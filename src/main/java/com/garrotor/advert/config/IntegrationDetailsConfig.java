/*
 * Keeps four switches, one per integration configuration, each filled in initFlags from one key
 * beginning "integrationDetails_" through the inherited isIncluded check. The constructors hand
 * optional include and exclude lists to PrefixFilter, and the flags stay false until initFlags
 * runs. equals and hashCode extend the superclass's comparison with the four flags.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Integration details config
 */
public class IntegrationDetailsConfig extends PrefixFilter {

    private boolean dfpConfigurations;
    private boolean mopubConfigurations;
    private boolean appnexusConfigurations;
    private boolean verveConfigurations;

    IntegrationDetailsConfig() {
        super();
    }

    IntegrationDetailsConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    /**
     * Each flag reads getPrefix text plus an underscore plus a suffix naming the configuration,
     * e.g. integrationDetails_dfpConfigurations for dfpConfigurations.
     */
    @Override
    void initFlags() {
        dfpConfigurations = isIncluded("integrationDetails_dfpConfigurations");
        mopubConfigurations = isIncluded("integrationDetails_mopubConfigurations");
        appnexusConfigurations = isIncluded("integrationDetails_appnexusConfigurations");
        verveConfigurations = isIncluded("integrationDetails_verveConfigurations");
    }

    /**
     * Same runtime class and equal superclass state come first, then the four flags are compared
     * and the first mismatch returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        IntegrationDetailsConfig that = (IntegrationDetailsConfig)o;

        if (dfpConfigurations != that.dfpConfigurations) return false;
        if (mopubConfigurations != that.mopubConfigurations) return false;
        if (appnexusConfigurations != that.appnexusConfigurations) return false;
        return verveConfigurations == that.verveConfigurations;

    }

    /**
     * Uses exactly the fields equals compares, each as 1 or 0 with factor 31, so equal objects
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (dfpConfigurations ? 1 : 0);
        result = 31 * result + (mopubConfigurations ? 1 : 0);
        result = 31 * result + (appnexusConfigurations ? 1 : 0);
        result = 31 * result + (verveConfigurations ? 1 : 0);
        return result;
    }

    @Override
    String getPrefix() {
        return "integrationDetails";
    }
}
