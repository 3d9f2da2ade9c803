package com.garrotor.advert;

import android.content.Context;

import com.garrotor.advert.config.SdkConfig;

/**
 * Schedules the SDK's background jobs.
 */
public final class ServiceScheduler {

	private ServiceScheduler() {
	}

	/**
	 * Called after a new configuration was stored and handed to the SDK.
	 *
	 * @param context Application's context.
	 * @param oldConfig the configuration in force before.
	 * @param newConfig the new configuration.
	 */
	public static void onConfigUpdated(Context context, SdkConfig oldConfig, SdkConfig newConfig) {
		// Empty for now: the background-jobs work fills it with the rescheduling of the jobs.
	}
}
