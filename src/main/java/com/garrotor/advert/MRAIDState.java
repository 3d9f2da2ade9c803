package com.garrotor.advert;

/**
 * States of an MRAID ad.
 */
public enum MRAIDState {
	/**
	 * States reported through MRAIDListener.onStateChange and onClose.
	 */
	LOADING,
	DEFAULT,
	EXPANDED,
	RESIZED,
	HIDDEN
}
