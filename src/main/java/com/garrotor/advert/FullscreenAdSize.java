package com.garrotor.advert;

/**
 * Size class of a full screen (interstitial) ad.
 */
public enum FullscreenAdSize {
	/**
	 * TABLET requests the tablet interstitial unit and PHONE the phone one.
	 */
	PHONE,
	TABLET
}
