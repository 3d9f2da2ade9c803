// Stand-in for the Baron weather SDK's BaronForecast (a vendor SDK no registry serves): the SDK's settings; it keeps
// those that are read back (app key, token, URL choice, the ads for its screens) as given.
package com.baronweather.forecastsdk.controllers;

import android.content.Context;

import com.baronweather.forecastsdk.models.BSAdInfo;

import java.util.ArrayList;

public final class BaronForecast {

    private static final BaronForecast instance = new BaronForecast();

    /** The banner ads of the forecast screen. */
    public volatile ArrayList<BSAdInfo> forecastAdKeys;
    /** The banner ad of the map screen. */
    public volatile BSAdInfo mapAdKey;

    private volatile boolean velocitySDKUrls;
    private volatile String appKey;
    private volatile String deviceToken;

    private BaronForecast() {
    }

    public static BaronForecast getInstance() {
        return instance;
    }

    public void initialize(Context context) {
    }

    public void setForecastKeys(String publicKey, String privateKey) {
    }

    public void setAlertSharedSecret(String alertSharedSecret) {
    }

    /**
     * Chooses the SDK's Velocity service URLs.
     */
    public void setVelocitySDKUrls() {
        velocitySDKUrls = true;
    }

    public boolean usesVelocitySDKUrls() {
        return velocitySDKUrls;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setGooglePlacesAPIKey(String googlePlacesAPIKey) {
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
