package com.garrotor.advert;

/**
 * Receives the outcome of a banner ad request.
 */
public interface AdListener {

	void onAdLoaded(AdResponse response);

	void onAdError(AdError error);

	/**
	 * Called when the request worked but the server had no ad to give.
	 */
	void onNoAdReturned(AdResponse response);

	/**
	 * Called when the ad's page has finished loading.
	 */
	void onAdPageFinished();
}
