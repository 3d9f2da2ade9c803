package com.garrotor.advert.vast;

import com.garrotor.advert.VideoRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * A request for a VAST video ad. The request task fills in the media types and the player flags
 * before sending it, and reads the rest of the {@link VideoRequest} fields to check the ad.
 */
public class VideoAdRequest extends VideoRequest {

    public VideoAdRequest() {
    }

    /** Adds a mime type ({@link VastTypes.VideoMimeType}). */
    void addMimeType(int mimeType) {
        if (mimeTypes == null) {
            mimeTypes = new ArrayList<>();
        }
        mimeTypes.add(mimeType);
    }

    /** The mime types. */
    List<Integer> getMimeTypes() {
        // This is the stored list itself, so a caller's changes to it change the request.
        return mimeTypes;
    }

    /** Sets autoPlay. */
    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Sets audioOnStart. */
    void setAudioOnStart(boolean audioOnStart) {
        this.audioOnStart = audioOnStart;
    }

    /** The duration in seconds. */
    Integer getDuration() {
        return duration;
    }

    /** The minimum duration in seconds. */
    Integer getMinDuration() {
        return minDuration;
    }

    /** The maximum duration in seconds. */
    Integer getMaxDuration() {
        return maxDuration;
    }

    /** The delivery type ({@link VastTypes.DeliveryType}). */
    int getDeliveryType() {
        return deliveryType;
    }

    /** Whether a skippable ad is asked for. */
    boolean isSkip() {
        return skip;
    }
}
