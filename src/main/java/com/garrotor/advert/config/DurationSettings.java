/*
 * Reads the "supported_durations" string list, defaulting to "15" and "30", and converts each
 * entry to an Integer, dropping any entry for which parseIntOrDefault returns its -1 fallback.
 */
package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

public class DurationSettings extends BaseSettings {

    private static final String[] DEFAULT_DURATIONS = {"15", "30"};

    private List<Integer> supportedDurations;

    /**
     * Initializes new instance of {@link DurationSettings} class and parses default configuration
     *
     * @param defaultConfig default configuration
     */
    DurationSettings(String defaultConfig) {
        // supportedDurations is assigned during this call, because BaseSettings runs parseConfig
        // from its constructor.
        super(defaultConfig);
    }

    /**
     * Parses configuration from the json
     *
     * @param config json to parse from
     */
    @Override
    void parseConfig(String config) {
        List<String> durations = JsonUtils.readStringList(config, "supported_durations", false, DEFAULT_DURATIONS);
        // If the list comes back null or empty, supportedDurations is never assigned and stays
        // null; getSupportedDurations then returns null, and equals and hashCode handle that case.
        if (durations != null && !durations.isEmpty()) {
            supportedDurations = new ArrayList<>();
            for (String duration : durations) {
                int durationInt = JsonUtils.parseIntOrDefault(duration, -1);
                // -1 doubles as the failure marker, so a literal "-1" entry is dropped just like
                // any entry that produces the fallback.
                if (durationInt != -1) {
                    supportedDurations.add(durationInt);
                }
            }
        }
    }

    public List<Integer> getSupportedDurations() {
        return supportedDurations;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DurationSettings that = (DurationSettings) o;

        return supportedDurations != null ? supportedDurations.equals(that.supportedDurations) : that.supportedDurations == null;
    }

    @Override
    public int hashCode() {
        return supportedDurations != null ? supportedDurations.hashCode() : 0;
    }
}
