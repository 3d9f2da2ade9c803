package com.calvabex.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.garrotor.advert.location.LocationService;

/**
 * Keeps the device's latest location for ad requests. The latest fix is static, because the app
 * starts the updates on an instance it does not keep.
 */
public class LocationHelper implements LocationListener {

    /**
     * 5 * 60 * 1000 = 300000 ms. Updates come at most about every five minutes and after moving at
     * least 100 m.
     */
    private static final long MIN_TIME_MS = 5 * 60 * 1000;
    private static final float MIN_DISTANCE_M = 100f;

    /**
     * Volatile because fixes are written on the main looper and may be read from any thread.
     */
    private static volatile Location location;

    public LocationHelper() {
    }

    /**
     * Starts location updates from every enabled provider. Without the location permission nothing
     * starts and the location stays unknown.
     */
    public void buildGoogleApiClient(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            // Only providers enabled at this moment are used. One enabled later is not picked up.
            for (String provider : locationManager.getProviders(true)) {
                // Callbacks come on the main looper, so this may be called from a thread without a
                // looper.
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Utils.log("LocationHelper: no location permission");
        }
    }

    /**
     * @return the latest fix, or null before the first one
     */
    public static Location getLocation() {
        return location;
    }

    /**
     * @return the newest last known location of the enabled providers, or null
     */
    public static Location getLastKnownLocation(Context context) {
        return LocationService.getCachedLocation(context);
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        location = newLocation;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
