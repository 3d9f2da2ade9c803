package com.calvabex.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;

import com.baronweather.forecastsdk.controllers.BaronForecast;
import com.calvabex.mflib_common.R;
import com.garrotor.advert.InterstitialAdActivity;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.stub.StandInServer;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class MFAppTest {

	/**
	 * What the device holds when the app starts, as after an earlier run: the banner-ad JSON with the partner keyword,
	 * the ad SDK's configuration address on the stand-in server (which serves the configuration and a splash ad) and
	 * the timeline cache markers; no image loader yet, as in a new process. Written from Application.onCreate, which
	 * MFApp.onCreate calls first.
	 */
	@Implements(Application.class)
	public static class StoredState extends ShadowApplication {

		static StandInServer server;

		@RealObject
		private Application app;

		@Implementation
		protected void onCreate() throws Exception {
			// The loader is destroyed so the assertion on isInited proves that MFApp's start
			// initialized it.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().destroy();
			}
			// Baron keeps its token across tests: this start must set it again.
			BaronForecast.getInstance().setDeviceToken(null);
			File folder = RuntimeEnvironment.getTempDirectory().create("standin").toFile();
			server = StandInServer.start(folder);
			try (InputStream in = MFAppTest.class.getResourceAsStream("/standin/config")) {
				// "{server}" in the configuration resource becomes this server's address, so the
				// addresses in the configuration point back at the server.
				String config = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.url());
				Files.write(new File(folder, "config").toPath(), config.getBytes(StandardCharsets.UTF_8));
			}
			Files.write(new File(folder, "banner").toPath(), "<html><body>splash</body></html>".getBytes(StandardCharsets.UTF_8));
			VerveAdSDK.getRegistry(app).getClientSettings(app).edit(app).setConfigUrl(server.url() + "/config?noEnc=1").commit();
			app.getSharedPreferences(ConfigPrefs.AppPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putString("BANNER_ADS", "{\"verve_partner_keyword\": \"kw\"}").commit();
			// These are the markers MFApp's start must clear. TIMELINE_LAST_UPDATED is expected to
			// come back as 0, not be removed.
			app.getSharedPreferences(ConfigPrefs.UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit()
					.putLong("LAST_MODIFIED", 1L).putBoolean("IS_CACHE_AVAILABLE", true).putString("LAST_OPEN_CATEGORY_ID", "7")
					.putLong("TIMELINE_LAST_UPDATED", 123L).commit();
		}
	}

	@After
	public void stopServer() {
		if (StoredState.server != null) {
			StoredState.server.stop();
			StoredState.server = null;
		}
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms is about five seconds. Unlike the other waitFor helpers, this one
		// asserts at the end, so a timeout fails here.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The start command (see README): starts the app as a device does and prints what the start did. */
	@Test
	@Config(shadows = StoredState.class)
	public void startRunsThroughAndShowsTheSplashAd() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MFApp);
		// The splash ad and the Firebase token both arrive asynchronously; the checks below need
		// both.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && BaronForecast.getInstance().getDeviceToken() != null);

		SharedPreferences userPrefs = app.getSharedPreferences(ConfigPrefs.UserPrefs.PREFS_NAME, Context.MODE_PRIVATE);
		assertFalse(userPrefs.contains("LAST_MODIFIED") || userPrefs.contains("IS_CACHE_AVAILABLE") || userPrefs.contains("LAST_OPEN_CATEGORY_ID"));
		// A -1 would mean the key was removed rather than reset.
		assertEquals(0L, userPrefs.getLong("TIMELINE_LAST_UPDATED", -1));
		assertTrue(ImageLoader.getInstance().isInited());
		List<String> channels = new ArrayList<>();
		for (NotificationChannel channel : app.getSystemService(NotificationManager.class).getNotificationChannels()) {
			channels.add(channel.getId());
		}
		assertEquals(4, channels.size());
		assertTrue(VerveAdSDK.isInitialized(app));
		assertEquals("kw", VerveAdSDK.getRegistry(app).createSupportSettings(app).getPartnerKeyword());
		// peekNextStartedActivity left the intent queued; this call takes it off.
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(InterstitialAdActivity.class.getName(), splash.getComponent().getClassName());
		List<String> requests = new ArrayList<>();
		for (StandInServer.Request request : StoredState.server.requests()) {
			// Queries are stripped so only paths are compared.
			requests.add(request.pathAndQuery.replaceAll("\\?.*", ""));
		}
		assertTrue(requests.contains("/banner"));
		BaronForecast baron = BaronForecast.getInstance();
		assertEquals(app.getString(R.string.app_key), baron.getAppKey());
		// The Baron device token must be the Firebase token for the fcmAppID sender with scope
		// "FCM".
		assertEquals(FirebaseInstanceId.getInstance().getToken(app.getString(R.string.fcmAppID), "FCM"), baron.getDeviceToken());

		// This output is what the start command prints.
		System.out.println("Application: " + app.getClass().getName());
		System.out.println("Database created: timeline cache markers cleared, timeline last updated " + userPrefs.getLong("TIMELINE_LAST_UPDATED", -1));
		System.out.println("Image loader ready: " + ImageLoader.getInstance().isInited());
		System.out.println("Notification channels: " + channels);
		System.out.println("Ad SDK initialized: " + VerveAdSDK.isInitialized(app) + " with partner keyword "
				+ VerveAdSDK.getRegistry(app).createSupportSettings(app).getPartnerKeyword() + "; requests to the stand-in server: " + requests);
		System.out.println("Splash ad shown in: " + splash.getComponent().getClassName());
		System.out.println("Baron set up: velocity URLs " + baron.usesVelocitySDKUrls() + ", Firebase device token " + baron.getDeviceToken());
	}

	@Test
	public void deviceTypeFollowsTheScreenWidth() {
		// The default qualifiers are phone width.
		assertTrue(MFApp.isPhone());
		RuntimeEnvironment.setQualifiers("sw600dp");
		assertTrue(MFApp.is7InchTab());
		RuntimeEnvironment.setQualifiers("sw720dp");
		assertTrue(MFApp.is10InchTab());
		// At sw720dp only the 10-inch check holds.
		assertFalse(MFApp.isPhone() || MFApp.is7InchTab());
	}

	@Test
	public void downloadManagerAndTrackerAreBuiltOnceUnderTheFilesFolder() {
		MFApp app = (MFApp) RuntimeEnvironment.getApplication();
		DownloadManager manager = app.getDownloadManager();
		// A second call returns the same manager, and the tracker is its only listener.
		assertSame(manager, app.getDownloadManager());
		assertEquals(1, manager.getListeners().size());
		assertSame(app.getDownloadTracker(), manager.getListeners().get(0));
		// The external files folder is used when there is one, else the internal one.
		File folder = app.getExternalFilesDir(null) != null ? app.getExternalFilesDir(null) : app.getFilesDir();
		assertEquals(new File(folder, "actions"), manager.getActionFile());
		assertTrue(new File(folder, "downloads").isDirectory());
	}

	@Test
	public void resetPushTopicPrefsInitializesTopicsOnlyWithPushOn() {
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("WHIZ_TOPIC_PREFS", Context.MODE_PRIVATE).edit().putBoolean("news", true).commit();
		app.getSharedPreferences(ConfigPrefs.UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_PUSH_ENABLED", false).commit();
		MFApp.resetPushTopicPrefs(app);
		// With push off, the stored topic is not subscribed.
		assertFalse(FirebaseMessaging.getInstance().getTopics().contains("news"));

		app.getSharedPreferences(ConfigPrefs.UserPrefs.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("IS_PUSH_ENABLED", true).commit();
		MFApp.resetPushTopicPrefs(app);
		assertTrue(FirebaseMessaging.getInstance().getTopics().contains("news"));
	}
}
