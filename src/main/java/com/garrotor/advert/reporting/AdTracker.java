package com.garrotor.advert.reporting;

import android.content.Context;

import java.util.Map;

/**
 * Reports the mediated ad requests.
 */
public final class AdTracker {

	private static final AdTracker INSTANCE = new AdTracker();

	private AdTracker() {
	}

	public static AdTracker getInstance() {
		return INSTANCE;
	}

	/**
	 * Reports a request of a DFP adapter; see {@link #track}.
	 */
	public void trackMediationRequest(Context context, String keyword, String adUnit, String className, String size) {
	}

	public void track(Context context, String className, Map<String, String> serverExtras, String size) {
	}
}
