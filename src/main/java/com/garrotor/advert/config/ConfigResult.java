package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.ResponseCallback;

public class ConfigResult implements ResponseCallback.FailureMarker, ResponseCallback.Failure {

    private SdkConfig config;

    private String adUnitId;

    private String placementId;
    private int width = -1;
    private int height = -1;
    private String token;

    public SdkConfig getConfig() {
        return config;
    }

    String getPlacementId() {
        return placementId;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    void setHeight(int height) {
        this.height = height;
    }

    void setToken(String token) {
        this.token = token;
    }

    public int getHeight() {
        return height;
    }

    public boolean hasPlacementId() {
        return !TextUtils.isEmpty(placementId);
    }
}
