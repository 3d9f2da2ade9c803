package com.garrotor.advert;

/**
 * Receives the outcome of an interstitial ad request and its close.
 */
public interface InterstitialAdListener {

	/**
	 * Called on the main thread once display can show the ad.
	 */
	void onAdReady();

	void onAdFailed(AdError error);

	/**
	 * A 204 or a blank body; no AdError is involved.
	 */
	void onNoAdReturned();

	void onAdClosed();
}
