package com.garrotor.advert.config;

import android.text.TextUtils;

import java.util.Locale;

public class SuppDataModeSetting extends BaseSettings {

    private int mode;

    SuppDataModeSetting(String config) {
        super(config);
    }

    @Override
    void parseConfig(String config) {
        // -1 remains the value for a missing, empty or unrecognized mode.
        mode = -1;
        final String value = JsonUtils.readString(config, "mode", false, null);
        if (!TextUtils.isEmpty(value)) {
            // Locale.US keeps lowercasing free of locale-specific rules. The equalsIgnoreCase
            // checks below would match the raw value anyway.
            final String normalized = value.toLowerCase(Locale.US);
            if ("off".equalsIgnoreCase(normalized)) {
                mode = 0;
            } else if ("on".equalsIgnoreCase(normalized)) {
                mode = 1;
            } else if ("paused".equalsIgnoreCase(normalized)) {
                mode = 2;
            } else {
                mode = -1;
            }
        }
    }

    public int getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SuppDataModeSetting that = (SuppDataModeSetting) o;

        return mode == that.mode;

    }

    @Override
    public int hashCode() {
        // The mode itself serves as the hash, which is consistent with equals.
        return mode;
    }
}
