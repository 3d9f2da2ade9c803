/*
 * Adds a low-battery threshold to the interval settings and defaults the interval to one hour; the
 * threshold is parsed from the "low_threshold" value as a percentage and kept as a fraction from
 * 0.0 to 1.0.
 */
package com.garrotor.advert.config;

import android.text.TextUtils;
import android.text.format.DateUtils;

public class BatteryIntervalConfig extends IntervalSettings {
    private float lowThreshold; // 0.0 - 1.0

    BatteryIntervalConfig(String configString) {
        super(configString);
    }


    @Override
    long defaultInterval() {
        return DateUtils.HOUR_IN_MILLIS;
    }

    public float getLowThreshold() {
        return lowThreshold;
    }

    @Override
    void parseConfig(String configString) {
        super.parseConfig(configString);

        String value = JsonUtils.readString(configString, "low_threshold", false, null);
        if (TextUtils.isEmpty(value)) {
            value = "20%";
        }

        // strip everything except digits and dots
        value = value.replaceAll("[^\\d.]", "");

        // Every character other than digits and dots has been removed, so "35%" becomes 35 and
        // then 0.35, and "-5%" becomes 0.05 because the minus sign is stripped too.
        try {
            lowThreshold = Float.parseFloat(value) / 100.0f;
        } catch (NumberFormatException e) {
            // Text with no digits left or with two dots, such as "abc" or "1.2.3", fails to parse
            // and falls back to 20%.
            lowThreshold = 0.2f;
        }

        if (lowThreshold < 0.0f) {
            lowThreshold = 0.0f;
        }

        // Example: "150%" parses to 1.5 and is capped at 1.0.
        if (lowThreshold > 1.0f) {
            lowThreshold = 1.0f;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        BatteryIntervalConfig that = (BatteryIntervalConfig) o;
        return Float.compare(that.lowThreshold, lowThreshold) == 0;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (lowThreshold != +0.0f ? Float.floatToIntBits(lowThreshold) : 0);
        return result;
    }
}
