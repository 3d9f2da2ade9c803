/*
 * Keeps four switches for network statistics, each filled in initFlags from one key beginning
 * "networkStatistics_" through the inherited isIncluded check. The fields stay false until
 * initFlags runs and the getters only return them. equals and hashCode extend the superclass's
 * comparison with the four flags.
 */
package com.garrotor.advert.config;

import java.util.List;

/**
 * Network statistics config
 */
public class NetworkStatisticsConfig extends PrefixFilter {

    private boolean endpoints;
    private boolean protocols;
    private boolean duration;
    private boolean networkType;

    NetworkStatisticsConfig() {
        super();
    }

    NetworkStatisticsConfig(List<String> include, List<String> exclude) {
        super(include, exclude);
    }

    /**
     * networkType checks networkStatistics_network_type, the only key here whose suffix itself
     * holds an underscore.
     */
    @Override
    void initFlags() {
        endpoints = isIncluded("networkStatistics_endpoints");
        protocols = isIncluded("networkStatistics_protocols");
        duration = isIncluded("networkStatistics_duration");
        networkType = isIncluded("networkStatistics_network_type");
    }

    public boolean getEndpoints() {
        return endpoints;
    }

    public boolean getProtocols() {
        return protocols;
    }

    public boolean getDuration() {
        return duration;
    }

    public boolean getNetworkType() {
        return networkType;
    }

    /**
     * Same runtime class and equal superclass state first, then the four flags; the first mismatch
     * returns false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        NetworkStatisticsConfig that = (NetworkStatisticsConfig)o;

        if (endpoints != that.endpoints) return false;
        if (protocols != that.protocols) return false;
        if (duration != that.duration) return false;
        return networkType == that.networkType;

    }

    /**
     * Uses exactly the fields equals compares, each as 1 or 0 with factor 31, so equal objects
     * hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (endpoints ? 1 : 0);
        result = 31 * result + (protocols ? 1 : 0);
        result = 31 * result + (duration ? 1 : 0);
        result = 31 * result + (networkType ? 1 : 0);
        return result;
    }

    @Override
    String getPrefix() {
        return "networkStatistics";
    }
}
