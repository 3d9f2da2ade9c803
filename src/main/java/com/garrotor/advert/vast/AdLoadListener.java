package com.garrotor.advert.vast;

/**
 * Receives either the final loaded VideoAd or a mapped VAST error code.
 */
public interface AdLoadListener {
    /**
     * Method notified when the final VideoAd is loaded form the vast
     *
     * @param video - The response that contains the video ad response
     */
    void onAdLoaded(VideoAd video);

    /**
     * Method notified when the vast determines and error condition
     * @param errorCode
     *      Standard mapped error code
     */
    void onErrorCode(int errorCode);
}
