/*
 * Base for settings that carry an allow list and a deny list on top of the keep-awake flag.
 * parseConfig turns the keep-awake default on, lets KeepAwakeSettings read keep_device_awake, and
 * then calls the subclass hook parseExtra. Only after that does it normalize the lists, so they
 * are normalized after parseExtra has run. equals and hashCode cover the keep-awake flag, both
 * lists and allowAll.
 */
package com.garrotor.advert.config;

import androidx.annotation.VisibleForTesting;

import com.garrotor.advert.internal.AdvertUtils;

import java.util.List;

abstract class FilteredSettings extends KeepAwakeSettings {

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    FilteredSettings(String configString) {
        super(configString);
    }

    /**
     * List of keys which should be included. An empty list is treated as null.
     */
    List<String> allowList;

    /**
     * List of keys which should not be included. An empty list is treated as null.
     */
    List<String> denyList;

    /**
     * Helper flag, set when the deny list contains "all".
     */
    boolean allowAll;

    private void normalize() {
        // Reset first so that a repeated parse does not keep an allowAll value from an earlier
        // deny list.
        allowAll = false;
        if (allowList != null && allowList.isEmpty()) {
            // Mapping empty to null makes an empty list and a missing list compare equal in equals
            // and hash to the same value.
            allowList = null;
        }

        if (denyList != null) {
            if (denyList.isEmpty()) {
                denyList = null;
            } else {
                if (AdvertUtils.contains(denyList, "all")) {
                    allowAll = true;
                }
            }
        }
    }
    @Override
    void parseConfig(String configString) {
        // Set before super.parseConfig so that true is the fallback passed to readBoolean for
        // keep_device_awake.
        keepAwakeDefault = true;

        super.parseConfig(configString);
        parseExtra(configString);

        normalize();
    }
    abstract void parseExtra(String configString);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        FilteredSettings that = (FilteredSettings)o;

        if (allowAll != that.allowAll) {
            return false;
        }
        if (allowList != null ? !allowList.equals(that.allowList) : that.allowList != null) {
            return false;
        }
        return denyList != null ? denyList.equals(that.denyList) : that.denyList == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (allowList != null ? allowList.hashCode() : 0);
        result = 31 * result + (denyList != null ? denyList.hashCode() : 0);
        result = 31 * result + (allowAll ? 1 : 0);
        return result;
    }
}
