package com.garrotor.advert;

/**
 * Told about the state changes and the close of an MRAID ad.
 */
public interface MRAIDListener {

	void onStateChange(MRAIDState state);

	/**
	 * InterstitialAdActivity finishes when this is called, just as with its close button.
	 */
	void onClose(MRAIDState state);
}
