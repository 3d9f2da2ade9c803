package com.garrotor.advert.config;

/**
 * Status block of SdkConfig. Two instances are equal when code matches and both messages are equal
 * or both null.
 */
public class ErrorInfo {
    int code;
    String message;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ErrorInfo errorInfo = (ErrorInfo) o;

        if (code != errorInfo.code) return false;
        return message != null ? message.equals(errorInfo.message) : errorInfo.message == null;

    }

    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        return result;
    }
}
