// Stand-in for Google Mobile Ads' AdListener (the SDK is not served by any registry): the ad's callbacks, each empty.
package com.google.android.gms.ads;

/**
 * Receives what happens to an ad. Every callback runs on the main thread and does nothing unless
 * overridden.
 */
public abstract class AdListener {

    /**
     * @param errorCode 0 for an internal error, 3 when no ad was returned
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }
}
