package com.garrotor.advert;

/**
 * Told when an ad sends the user out of the app.
 */
public interface OnLeaveApplicationListener {

	/**
	 * InterstitialAd forwards this when its activity reports LEFT_APPLICATION.
	 */
	void onLeaveApplication();
}
