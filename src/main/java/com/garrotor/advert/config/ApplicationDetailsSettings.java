/*
 * Turns the inherited PrefixFilter rules for the "applicationDetails" prefix into two flags,
 * capabilities and mode, which initFlags sets only when the block is enabled.
 */
package com.garrotor.advert.config;

import java.util.List;

public class ApplicationDetailsSettings extends PrefixFilter {
    private boolean capabilities;
    private boolean mode;

    ApplicationDetailsSettings() {
        super();
    }

    ApplicationDetailsSettings(List<String> configIncludeFilter, List<String> configExcludeFilter) {
        super(configIncludeFilter, configExcludeFilter);
    }

    @Override
    String getPrefix() {
        return "applicationDetails";
    }

    @Override
    void initFlags() {
        // A key is false only when it is excluded and not included: excluding
        // "applicationDetails_mode" gives capabilities true and mode false, while excluding
        // "applicationDetails" itself disables the block and leaves both false.
        capabilities = isIncluded("applicationDetails_capabilities");
        mode = isIncluded("applicationDetails_mode");
    }

    public boolean getCapabilities() {
        return capabilities;
    }

    public boolean getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        ApplicationDetailsSettings that = (ApplicationDetailsSettings) o;

        if (capabilities != that.capabilities) return false;
        return mode == that.mode;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (capabilities ? 1 : 0);
        result = 31 * result + (mode ? 1 : 0);
        return result;
    }
}
