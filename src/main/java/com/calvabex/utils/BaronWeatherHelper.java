/*
 * Sets up the BaronForecast singleton from string resources and the manifest's meta-data, then
 * opens one of its forecast, alerts inbox or map screens. setBaronInstance fills in the keys and
 * URLs on the singleton. launchBaron first checks that the GPS provider is on. If GPS is off, it
 * shows a prompt that can open location settings and starts no screen. If GPS is on, it stores the
 * matching ad keys on the singleton and starts the chosen activity.
 */
package com.calvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.baronweather.forecastsdk.controllers.BaronForecast;
import com.baronweather.forecastsdk.models.BSAdInfo;
import com.baronweather.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.baronweather.forecastsdk.ui.forecast.BSForecastActivity;
import com.baronweather.forecastsdk.ui.maps.BSMapActivity;
import com.calvabex.mflib_common.R;

import java.util.ArrayList;

public class BaronWeatherHelper {


    /**
     * initialize is called before any setter. All keys come from string resources except the
     * Places key, which comes from the manifest.
     */
    public static void setBaronInstance(Context context) {

        BaronForecast.getInstance().initialize(context);

        BaronForecast.getInstance().setForecastKeys(context.getResources().getString(R.string.forecast_public_key), context.getResources().getString(R.string.forecast_private_key));

        BaronForecast.getInstance().setAlertSharedSecret(context.getResources().getString(R.string.alert_shared_secret_key));

        BaronForecast.getInstance().setVelocitySDKUrls();

        BaronForecast.getInstance().setAppKey(context.getResources().getString(R.string.app_key));

        setGooglePlacesKey(context);


    }

    /**
     * When the manifest has no meta-data, metaData is null and getString throws. The catch logs
     * this and leaves the Places key unset.
     */
    private static void setGooglePlacesKey(Context context) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = app.metaData;
            String placesKey = bundle.getString("com.google.android.geo.API_KEY");
            BaronForecast.getInstance().setGooglePlacesAPIKey(placesKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When GPS is off, context must be an Activity because it is cast to show the dialog. When GPS
     * is on, the intents carry FLAG_ACTIVITY_NEW_TASK, so any Context can start them. Any
     * exception ends the call silently, and a baronType that matches no branch does nothing.
     */
    public static void launchBaron(final Context context, Utils.BaronType baronType, String forecastAdKeys, String mapAdKeys) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                // OK opens the system location settings. Cancel is a no-op, so the user stays
                // where they are.
                Runnable onOk = new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                };

                Runnable onCancel = new Runnable() {
                    @Override
                    public void run() {

                    }
                };

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is posted to the UI thread, so this path also works when
                        // launchBaron is called off the main thread.
                        String message = "Please enable GPS location to view weather details.";

                        Utils.showDialog((Activity) context, "",
                                message, "OK", "Cancel", onOk, onCancel);
                    }
                });

                // Nothing is launched here. The caller has to call launchBaron again once GPS is
                // enabled.
                return;
            }


            if (baronType == Utils.BaronType.FORECAST) {

                // Four identical banner entries share the one forecast ad key. They are assigned
                // to the singleton before the activity starts.
                ArrayList<BSAdInfo> forecastAds = new ArrayList<>();
                forecastAds.add(new BSAdInfo(forecastAdKeys, "banner"));
                forecastAds.add(new BSAdInfo(forecastAdKeys, "banner"));
                forecastAds.add(new BSAdInfo(forecastAdKeys, "banner"));
                forecastAds.add(new BSAdInfo(forecastAdKeys, "banner"));
                BaronForecast.getInstance().forecastAdKeys = forecastAds;
                Intent intent = new Intent(context, BSForecastActivity.class);
                // BOTH is passed as the moduleType extra.
                intent.putExtra("moduleType", BSForecastActivity.AllowedModuleType.BOTH);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (baronType == Utils.BaronType.ALERTS) {
                Intent intent = new Intent(context, BSAlertsInboxActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (baronType == Utils.BaronType.RADAR) {
                // Radar uses a single banner entry built from the map ad key rather than a list.
                BaronForecast.getInstance().mapAdKey = new BSAdInfo(mapAdKeys, "banner");
                Intent intent = new Intent(context, BSMapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
        }

    }


}
