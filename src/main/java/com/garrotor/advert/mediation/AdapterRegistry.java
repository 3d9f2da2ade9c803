package com.garrotor.advert.mediation;

import android.content.Context;

import com.garrotor.advert.Logger;
import com.garrotor.advert.internal.AdvertUtils;

/**
 * Readies the SDK for the mediation adapters, which the mediation SDK may load before (or
 * without) the app starting the SDK.
 */
final class AdapterRegistry {

	private AdapterRegistry() {
	}

	/**
	 * Gives the SDK the application context of the request, which the SDK's parts without a
	 * context of their own use.
	 */
	static void register(Context context, Class<?> adapterClass) {
		// Set first, so the SDK parts the adapter reaches have a context even if the app never
		// started the SDK.
		AdvertUtils.setAppContext(context);
		Logger.debug(adapterClass.getSimpleName() + ": mediation adapter in use.");
	}
}
