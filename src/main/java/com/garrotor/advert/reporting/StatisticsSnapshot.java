/*
 * Holds one statistics entry whose fields default to "N/A" or zero until set. The page position is
 * kept as two ints that convert to and from an "index/total" string.
 */
package com.garrotor.advert.reporting;

import java.util.Locale;

@SuppressWarnings("unused")
public class StatisticsSnapshot {
    /**
     * Current ad index.
     */
    private int pageIndex = -1;
    /**
     * Total ad requests available.
     */
    private int pageTotal;
    /*
     * Memory used
     */
    private String memory = "N/A";
	/*
     * Network Type
	 */
    private String networkType = "N/A";
    /*
     * Carrier's name
	 */
    private String carrier = "N/A";
    //
    // GPS
    //
    private String latitude = "N/A";
    private String longitude = "N/A";
    private String deviceId = "N/A";

    /**
     * Milliseconds since the epoch when DefaultStatisticsRecorder fills it.
     */
    private long timestamp;

    private int signalLevel;

    /**
     * A negative index means no page was set. The default of -1 gives "N/A", while setPage(3, 10)
     * gives "3/10".
     */
    public String getPageRatio() {
        if (pageIndex < 0) {
            return "N/A";
        }

        return String.format(Locale.ENGLISH, "%d/%d", pageIndex, pageTotal);
    }

    /**
     * Inverse of getPageRatio: "3/10" sets index 3 and total 10. Null, "N/A", or a string that
     * does not split into exactly two parts leaves the fields unchanged. Non-numeric parts throw
     * NumberFormatException.
     */
    public void parsePageRatio(String ratio) {
        if (ratio == null || ratio.equals("N/A")) return;

        String[] parts = ratio.split("/");

        if (parts.length == 2) {
            pageIndex = Integer.parseInt(parts[0]);
            pageTotal = Integer.parseInt(parts[1]);
        }
    }

    /**
     * Sets current ad index and total ads count.
     */
    void setPage(int pageIndex, int pageTotal) {
        this.pageIndex = pageIndex;
        this.pageTotal = pageTotal;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public void setSignalLevel(int level) {
        this.signalLevel = level;
    }

    public String getMemory() {
        return memory;
    }

    /**
     * Formats with six decimals and an " MB" suffix in the English locale, so 12.5f becomes
     * "12.500000 MB".
     */
    public void setMemory(float memory) {
        this.memory = String.format(Locale.ENGLISH, "%f MB", memory);
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public String getCarrier() {
        return carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
