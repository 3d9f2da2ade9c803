/*
 * Adds one interval, read from the "interval" value with JsonUtils.readMinutesAsMillis, with each
 * subclass supplying the fallback through defaultInterval.
 */
package com.garrotor.advert.config;

public abstract class IntervalSettings extends KeepAwakeSettings {

    IntervalSettings(String configString) {
        super(configString);
    }

    private long interval;

    @Override
    void parseConfig(String configString) {
        super.parseConfig(configString);

        interval = JsonUtils.readMinutesAsMillis(configString, "interval", defaultInterval());
    }
    abstract long defaultInterval();


    public long getInterval() {
        return interval;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        // Equality and hashCode use only interval, not the inherited keepDeviceAwake.
        IntervalSettings that = (IntervalSettings) o;
        return interval == that.interval;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit interval into an int by XOR-ing its high and low halves.
        return (int) (interval ^ (interval >>> 32));
    }
}
