package com.garrotor.advert;

/**
 * Where the banner is placed on the screen.
 */
public enum AdPosition {
	/**
	 * Sent in requests as the lower-case name, for example "bottom".
	 */
	BOTTOM
}
