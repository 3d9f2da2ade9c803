// Stand-in for the Baron weather SDK's BaronForecast (a vendor SDK no registry serves): the SDK's settings, which it
// keeps as given (keys, secret, token, URL choice, the ads for its screens) so they can be read back.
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

    private volatile Context context;
    private volatile String forecastPublicKey;
    private volatile String forecastPrivateKey;
    private volatile String alertSharedSecret;
    private volatile boolean velocitySDKUrls;
    private volatile String appKey;
    private volatile String googlePlacesAPIKey;
    private volatile String deviceToken;

    private BaronForecast() {
    }

    public static BaronForecast getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public void setForecastKeys(String publicKey, String privateKey) {
        forecastPublicKey = publicKey;
        forecastPrivateKey = privateKey;
    }

    public String getForecastPublicKey() {
        return forecastPublicKey;
    }

    public String getForecastPrivateKey() {
        return forecastPrivateKey;
    }

    public void setAlertSharedSecret(String alertSharedSecret) {
        this.alertSharedSecret = alertSharedSecret;
    }

    public String getAlertSharedSecret() {
        return alertSharedSecret;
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
        this.googlePlacesAPIKey = googlePlacesAPIKey;
    }

    public String getGooglePlacesAPIKey() {
        return googlePlacesAPIKey;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
