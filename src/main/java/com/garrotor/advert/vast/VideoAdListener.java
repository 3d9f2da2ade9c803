package com.garrotor.advert.vast;

/**
 * Receives the events of a video ad: loaded, not loaded, closed and failed playback.
 */
public interface VideoAdListener {

    void onAdReady();

    void onNoAdReturned();

    /**
     * @param errorCode 1 network failure, 2 other failure, 3 the server answered with an error
     *                  status or the SDK cannot serve the request
     */
    void onAdFailed(int errorCode);

    void onAdClosed();

    /**
     * Reports failed playback; failures to load go to onAdFailed instead.
     */
    void onVideoError();
}
