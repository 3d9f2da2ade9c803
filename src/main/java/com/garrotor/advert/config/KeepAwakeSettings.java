/*
 * Holds one keep-device-awake flag read from the "keep_device_awake" value, with keepAwakeDefault
 * as the fallback; subclasses such as FilteredSettings set keepAwakeDefault to true before calling
 * this parseConfig.
 */
package com.garrotor.advert.config;

abstract class KeepAwakeSettings extends BaseSettings {

    KeepAwakeSettings(String configString) {
        super(configString);
        keepAwakeDefault = false;
    }

    boolean keepDeviceAwake;

    /**
     * Helper flag to allow different modules to set this to true by default.
     */
    boolean keepAwakeDefault;

    @Override
    void parseConfig(String configString) {
        keepDeviceAwake = JsonUtils.readBoolean(configString, "keep_device_awake", keepAwakeDefault);
    }

    public boolean getKeepDeviceAwake() {
        return keepDeviceAwake;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        KeepAwakeSettings that = (KeepAwakeSettings) o;
        // Only keepDeviceAwake takes part in equality; keepAwakeDefault does not.
        return keepDeviceAwake == that.keepDeviceAwake;
    }

    @Override
    public int hashCode() {
        return (keepDeviceAwake ? 1 : 0);
    }
}
