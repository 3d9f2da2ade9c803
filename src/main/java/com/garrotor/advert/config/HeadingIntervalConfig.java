package com.garrotor.advert.config;

public class HeadingIntervalConfig extends IntervalSettings {

    private long duration;

    HeadingIntervalConfig(String config) {
        super(config);
    }

    @Override
    long defaultInterval() {
        // Default interval is 0, unlike the daily configs.
        return 0L;
    }

    @Override
    void parseConfig(String config) {
        super.parseConfig(config);

        // Defaults to 5000 when the key is missing.
        duration = JsonUtils.readDigitsLong(config, "duration", 5000L);
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HeadingIntervalConfig that = (HeadingIntervalConfig) o;

        return duration == that.duration;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit duration into an int by XORing its two halves, the same way
        // Long.hashCode does.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }
}
