package com.calvabex.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.baronweather.forecastsdk.controllers.BaronForecast;
import com.baronweather.forecastsdk.models.BSAdInfo;
import com.baronweather.forecastsdk.ui.baronalerts.BSAlertsInboxActivity;
import com.baronweather.forecastsdk.ui.forecast.BSForecastActivity;
import com.baronweather.forecastsdk.ui.maps.BSMapActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BaronWeatherHelperTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private void gps(boolean on) {
		// launchBaron checks the GPS provider before it starts any screen.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	private String launch(Utils.BaronType type) {
		BaronWeatherHelper.launchBaron(activity, type, "forecastUnit", "mapUnit");
		// getNextStartedActivity takes the intent off the queue, so each launch reads only its
		// own.
		Intent started = shadowOf(activity).getNextStartedActivity();
		return started.getComponent().getClassName();
	}

	@Test
	public void launchBaronStartsTheChosenScreenWithItsAds() {
		gps(true);
		assertEquals(BSForecastActivity.class.getName(), launch(Utils.BaronType.FORECAST));
		// BaronForecast is a single instance, so the ad keys set by a launch stay for later
		// launches. FORECAST sets four banner keys with the forecast unit.
		assertEquals(4, BaronForecast.getInstance().forecastAdKeys.size());
		for (BSAdInfo ad : BaronForecast.getInstance().forecastAdKeys) {
			assertEquals("forecastUnit", ad.getAdUnitId());
			assertEquals("banner", ad.getType());
		}
		assertEquals(BSAlertsInboxActivity.class.getName(), launch(Utils.BaronType.ALERTS));
		assertEquals(BSMapActivity.class.getName(), launch(Utils.BaronType.RADAR));
		assertEquals("mapUnit", BaronForecast.getInstance().mapAdKey.getAdUnitId());
	}

	@Test
	public void launchBaronWithGpsOffAsksToTurnLocationOnAndStartsNothing() {
		gps(false);
		BaronWeatherHelper.launchBaron(activity, Utils.BaronType.RADAR, "forecastUnit", "mapUnit");
		// The dialog is posted, so the looper is idled before anything is checked.
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(activity).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// The positive button opens the location settings screen and nothing else.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
