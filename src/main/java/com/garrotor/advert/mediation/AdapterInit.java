package com.garrotor.advert.mediation;

import android.content.Context;

/**
 * The MoPub adapters' name for {@link AdapterRegistry#register}.
 */
final class AdapterInit {

	private AdapterInit() {
	}

	/**
	 * Only forwards; the class serves for the log line alone.
	 */
	static void initialize(Context context, Class<?> adapterClass) {
		AdapterRegistry.register(context, adapterClass);
	}
}
