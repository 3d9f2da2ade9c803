/*
 * Turns the inherited PrefixFilter rules for the "device" prefix into seven flags covering storage
 * space, OS version, type, SD card, carrier and Play services. Flags are set only by initFlags,
 * which the PrefixFilter constructor calls when the block is enabled. equals and hashCode combine
 * the flags with the inherited filter state.
 */
package com.garrotor.advert.config;

import java.util.List;

public class DeviceSettings extends PrefixFilter {
    private boolean availableSpace;
    private boolean availableExternalSpace;
    private boolean osVersion;
    private boolean type;
    private boolean sdCard;
    private boolean mobileCarrier;
    private boolean googlePlayServices;

    DeviceSettings() {
        super();
    }

    DeviceSettings(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        super(configIncludeFilter, configExcludeFilter);
    }

    @Override
    String getPrefix() {
        // Putting "device" itself in the exclude list disables the whole block, leaving every flag
        // false.
        return "device";
    }

    @Override
    void initFlags() {
        // Keys are compared with List.contains, which is case-sensitive, and the spellings here
        // mix lower case and camel case; an exclude entry "device_availableSpace" does not match
        // "device_availablespace", so that flag stays true.
        availableSpace = isIncluded("device_availablespace");
        availableExternalSpace = isIncluded("device_availableexternalspace");
        osVersion = isIncluded("device_osversion");
        type = isIncluded("device_type");
        sdCard = isIncluded("device_sdcard");
        mobileCarrier = isIncluded("device_mobileCarrier");
        googlePlayServices = isIncluded("device_googlePlayServices");
    }

    public boolean getAvailableSpace() {
        return availableSpace;
    }

    public boolean getAvailableExternalSpace() {
        return availableExternalSpace;
    }

    public boolean getOsVersion() {
        return osVersion;
    }

    public boolean getType() {
        return type;
    }

    public boolean getSdCard() {
        return sdCard;
    }

    public boolean getMobileCarrier() {
        return mobileCarrier;
    }

    public boolean getGooglePlayServices() {
        return googlePlayServices;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // super.equals checks enabled and the included and excluded lists first.
        if (!super.equals(o)) return false;

        DeviceSettings that = (DeviceSettings) o;

        if (availableSpace != that.availableSpace) return false;
        if (availableExternalSpace != that.availableExternalSpace) return false;
        if (osVersion != that.osVersion) return false;
        if (sdCard != that.sdCard) return false;
        if (mobileCarrier != that.mobileCarrier) return false;
        if (googlePlayServices != that.googlePlayServices) return false;
        return type == that.type;

    }

    @Override
    public int hashCode() {
        // hashCode folds in the same seven flags that equals compares, in declaration order.
        int result = super.hashCode();
        result = 31 * result + (availableSpace ? 1 : 0);
        result = 31 * result + (availableExternalSpace ? 1 : 0);
        result = 31 * result + (osVersion ? 1 : 0);
        result = 31 * result + (type ? 1 : 0);
        result = 31 * result + (sdCard ? 1 : 0);
        result = 31 * result + (mobileCarrier ? 1 : 0);
        result = 31 * result + (googlePlayServices ? 1 : 0);
        return result;
    }
}
