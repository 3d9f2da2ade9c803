package com.garrotor.advert.vast;

import com.garrotor.advert.VideoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for a VAST video ad. The request task fills in the media types and the player flags
 * before sending it; the accessors keep the names the task calls them by, and each one's comment
 * says which field of {@link VideoRequest} it reaches.
 */
public class VideoAdRequest extends VideoRequest {

    public VideoAdRequest() {
    }

    /** Adds a mime type ({@link VastTypes.VideoMimeType}). */
    void addValue(int mimeType) {
        if (mimeTypes == null) {
            mimeTypes = new ArrayList<>();
        }
        mimeTypes.add(mimeType);
    }

    /** The mime types. */
    List<Integer> getValues() {
        return mimeTypes;
    }

    /** Sets autoPlay. */
    void setFlagK(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Sets audioOnStart. */
    void setFlagL(boolean audioOnStart) {
        this.audioOnStart = audioOnStart;
    }

    /** The duration in seconds. */
    Integer getStartDelay() {
        return duration;
    }

    /** The minimum duration in seconds. */
    Integer getEndDelay() {
        return minDuration;
    }

    /** The maximum duration in seconds. */
    Integer getMaxRetries() {
        return maxDuration;
    }

    /** The delivery type ({@link VastTypes.DeliveryType}). */
    int getCount() {
        return deliveryType;
    }

    /** Whether a skippable ad is asked for. */
    boolean isEnabled2() {
        return skip;
    }
}
