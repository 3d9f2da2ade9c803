package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.WorkerThread;

import com.garrotor.advert.internal.AdvertisingIdProvider;

/**
 * The device's advertising settings, read once from the advertising id service.
 */
public final class DeviceInfoLoader {

	private static DeviceInfoLoader instance;

	/**
	 * Whether the user limited ad tracking; false when the device has no advertising id service.
	 */
	public boolean limitAdTracking;

	private DeviceInfoLoader() {
	}

	/**
	 * The advertising id lookup blocks, so call this off the main thread. Synchronized makes
	 * concurrent first calls share one read.
	 */
	@WorkerThread
	public static synchronized DeviceInfoLoader getInstance(Context context) {
		// The service is read once per process. After a failure the instance stays cached with
		// limitAdTracking false and is not read again.
		if (instance == null) {
			instance = new DeviceInfoLoader();
			try {
				instance.limitAdTracking = new AdvertisingIdProvider().getAdvertisingIdInfo(context).optedOut;
			} catch (Exception e) {
				Logger.debug("The advertising id service could not be read: " + e.getMessage());
			}
		}
		return instance;
	}
}
