package com.garrotor.advert.reporting;

/**
 * The device's advertising id and whether the user opted out of ad tracking.
 */
public class AdvertisingIdInfo {

    /**
     * The advertising id, or null if the device has none.
     */
    public String id;

    /**
     * False until set; id may be null either way.
     */
    public boolean optedOut;
}
