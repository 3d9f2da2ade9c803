/*
 * Turns the inherited PrefixFilter rules for the "battery" prefix into three flags for state,
 * level and low-power mode, which initFlags sets only when the block is enabled.
 */
package com.garrotor.advert.config;

import java.util.List;

public class BatteryStatusSettings extends PrefixFilter {
    private boolean batteryState;
    public boolean batteryLevel;
    private boolean lowPowerMode;

    BatteryStatusSettings() {
        super();
    }

    BatteryStatusSettings(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        super(configIncludeFilter, configExcludeFilter);
    }

    @Override
    String getPrefix() {
        return "battery";
    }

    @Override
    void initFlags() {
        // Keys are matched exactly, so an exclude entry must read "battery_lowPowerMode" to clear
        // that flag.
        batteryState = isIncluded("battery_state");
        batteryLevel = isIncluded("battery_level");
        lowPowerMode = isIncluded("battery_lowPowerMode");
    }

    public boolean getBatteryState() {
        return batteryState;
    }

    public boolean getBatteryLevel() {
        return batteryLevel;
    }

    public boolean getLowPowerMode(){
        return lowPowerMode;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Unlike its siblings, equality ignores the inherited filter lists and enabled state and
        // compares only the three flags; hashCode does the same.
        if (o == null || getClass() != o.getClass()) return false;

        BatteryStatusSettings that = (BatteryStatusSettings) o;

        if (batteryState != that.batteryState) return false;
        if (batteryLevel != that.batteryLevel) return false;
        return lowPowerMode == that.lowPowerMode;

    }

    @Override
    public int hashCode() {
        int result = (batteryState ? 1 : 0);
        result = 31 * result + (batteryLevel ? 1 : 0);
        result = 31 * result + (lowPowerMode ? 1 : 0);
        return result;
    }
}
