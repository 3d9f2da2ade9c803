package com.garrotor.advert.config;

import android.text.TextUtils;

import com.garrotor.advert.ResponseCallback;

/**
 * Holds a config request's parsed SdkConfig, its raw payload, and error and status details.
 */
public class ConfigResult implements ResponseCallback.FailureMarker, ResponseCallback.Failure {

    private SdkConfig config;

    private String payload;

    private String errorMessage;
    /**
     * status and statusCode stay -1 until a setter assigns them.
     */
    private int status = -1;
    private int statusCode = -1;
    private String statusMessage;

    public SdkConfig getConfig() {
        return config;
    }

    String getErrorMessage() {
        return errorMessage;
    }

    public void setConfig(SdkConfig config) {
        this.config = config;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getPayload() {
        return payload;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Both a null and an empty message count as no message.
     */
    public boolean hasErrorMessage() {
        return !TextUtils.isEmpty(errorMessage);
    }
}
