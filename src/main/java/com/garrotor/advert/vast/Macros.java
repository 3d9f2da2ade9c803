package com.garrotor.advert.vast;

import android.net.Uri;

/**
 * The values that replace the VAST macros in the tracking URLs of one ad: [ERRORCODE] and
 * [CONTENTPLAYHEAD] (the playhead as HH:MM:SS.mmm). A macro whose value was never set stays in the
 * URL as it is.
 */
class Macros {

    private Integer errorCode;
    private Long contentPlayhead;

    Macros() {
    }

    /**
     * Copies the two set values; boxed values are immutable, so later setters on either object do
     * not affect the other.
     */
    Macros(Macros macros) {
        errorCode = macros.errorCode;
        contentPlayhead = macros.contentPlayhead;
    }

    void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    void setContentPlayhead(long timeMillis) {
        contentPlayhead = timeMillis;
    }

    /**
     * @return the URL with the macros that have a value replaced by that value, URL-encoded
     */
    String replaceMacros(String url) {
        String result = url;
        // Null means never set. The macro text then stays in the URL.
        if (errorCode != null) {
            result = result.replace("[ERRORCODE]", Uri.encode(String.valueOf(errorCode)));
        }
        if (contentPlayhead != null) {
            // For example, 83500 ms becomes "00:01:23.500", and Uri.encode turns it into
            // "00%3A01%3A23.500".
            result = result.replace("[CONTENTPLAYHEAD]", Uri.encode(VastUtils.formatDuration(contentPlayhead)));
        }
        return result;
    }
}
