package com.garrotor.advert.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.permissions.PermissionChecker;

/**
 * Gives the location the device last knew.
 */
public final class LocationService {

	private LocationService() {
	}

	/**
	 * @return the newest last known location of the device's providers, or null without a
	 * location permission or a known location
	 */
	@SuppressLint("MissingPermission")
	@Nullable
	public static Location getCachedLocation(@NonNull Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Checked before any provider is asked, so getLastKnownLocation never runs without
		// permission, which the lint suppression relies on.
		if (manager == null || !PermissionChecker.hasLocationPermission(context)) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// Newest by fix time, not accuracy; on equal times the provider listed first is kept.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}
}
