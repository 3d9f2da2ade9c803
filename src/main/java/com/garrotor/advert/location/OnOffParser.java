package com.garrotor.advert.location;

import androidx.annotation.Nullable;

/**
 * Reads an on/off switch of the configuration.
 */
public final class OnOffParser {

	private OnOffParser() {
	}

	/**
	 * @return 1 for "on", 0 for "off", -1 for any other value (left to the host app)
	 */
	public static int parse(@Nullable String value) {
		if ("on".equalsIgnoreCase(value)) {
			return 1;
		}
		// Any case counts; null, empty or "yes" all give -1.
		return "off".equalsIgnoreCase(value) ? 0 : -1;
	}
}
