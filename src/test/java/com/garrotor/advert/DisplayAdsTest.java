package com.garrotor.advert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrotor.advert.demographics.DemographicsInfo;
import com.garrotor.advert.demographics.VWEducation;
import com.garrotor.advert.demographics.VWGender;
import com.garrotor.advert.demographics.VWMaritalStatus;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.internal.mraid.DownloadNotifier;
import com.garrotor.advert.settings.SettingsProvider;
import com.garrotor.advert.settings.SplashAdSettings;
import com.garrotor.advert.stub.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DisplayAdsTest {

	/**
	 * The link is the click target in the click test.
	 */
	private static final String MARKUP = "<html><body><a href=\"http://example.com/landing\">ad</a></body></html>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();
	private StandInServer server;

	/**
	 * Listener callbacks are recorded in the order they arrive.
	 */
	private final AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded(AdResponse response) {
			events.add("loaded");
		}

		@Override
		public void onAdError(AdError error) {
			events.add("error " + error.getErrorCode());
		}

		@Override
		public void onNoAdReturned(AdResponse response) {
			events.add("no ad");
		}

		@Override
		public void onAdPageFinished() {
			events.add("page finished");
		}
	};

	private final InterstitialAdListener interstitialListener = new InterstitialAdListener() {
		@Override
		public void onAdReady() {
			events.add("ready");
		}

		@Override
		public void onAdFailed(AdError error) {
			events.add("failed");
		}

		@Override
		public void onNoAdReturned() {
			events.add("no ad");
		}

		@Override
		public void onAdClosed() {
			events.add("closed");
		}
	};

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in server, serving the configuration and the ad markup (path "/banner"), and the SDK against it. */
	private void startSdk() throws Exception {
		server = StandInSdk.start(folder.getRoot());
		serve("banner", MARKUP);
	}

	private void serve(String name, String content) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static boolean logged(String message) {
		// Matches the whole message under the tag "AdSDK" only.
		return ShadowLog.getLogsForTag("AdSDK").stream().anyMatch(item -> item.msg.equals(message));
	}

	/** The notifications shown, by title. */
	private List<String> notificationTitles() {
		List<String> titles = new ArrayList<>();
		for (Notification notification : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
			titles.add(shadowOf(notification).getContentTitle().toString());
		}
		return titles;
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds of 10 ms is about five seconds. There is no assert on timeout; nextEvent then
		// returns null, which the caller's assertEquals reports.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Waits for the next event and returns it. */
	private String nextEvent() throws InterruptedException {
		// Events are cleared first so only those after the call count; only the first one is
		// returned.
		events.clear();
		waitFor(() -> !events.isEmpty());
		return events.isEmpty() ? null : events.get(0);
	}

	private Uri lastRequest() {
		List<StandInServer.Request> requests = server.requests();
		return Uri.parse(server.url() + requests.get(requests.size() - 1).pathAndQuery);
	}

	@Test
	public void bannerLoadsTheServedMarkupThenReportsNoAdAndErrors() throws Exception {
		startSdk();
		AdView adView = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
		adView.setAdKeyword("banner-kw");
		adView.setAdSize(AdSize.BANNER);
		adView.setAdListener(adListener);

		adView.requestAd(new AdRequest());
		assertEquals("loaded", nextEvent());
		Uri request = lastRequest();
		assertEquals("/banner", request.getPath());
		assertEquals("banner-kw", request.getQueryParameter("b"));
		assertEquals("1", request.getQueryParameter("c"));
		assertEquals("320x50", request.getQueryParameter("size"));
		WebView webView = (WebView) adView.getChildAt(0);
		// The WebView must get the markup exactly as served.
		assertEquals(MARKUP, shadowOf(webView).getLastLoadDataWithBaseURL().data);
		// The request went into the network statistics.
		assertNotNull(VerveAdSDK.getRegistry(app).getPreferencesStorage(app).getString("adcel_displayhttp"));

		// A cancelled request reports nothing.
		int sent = server.requests().size();
		events.clear();
		adView.requestAd(new AdRequest());
		adView.cancelAdRequest();
		// Wait until the cancelled request reached the server, then give any late callback 200 ms
		// to arrive.
		waitFor(() -> server.requests().size() > sent);
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertEquals(Collections.emptyList(), events);

		// Without the served file the server has no ad, which is reported as "no ad" rather than
		// an error.
		assertTrue(new File(folder.getRoot(), "banner").delete());
		adView.requestAd(new AdRequest());
		assertEquals("no ad", nextEvent());

		server.stop();
		// Setting the server to null keeps @After from stopping it a second time.
		server = null;
		adView.requestAd(new AdRequest());
		// An unreachable server gives error code 1.
		assertEquals("error 1", nextEvent());
	}

	@Test
	public void aClickGoesToTheClickListenerFirstThenToTheInternalBrowser() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(host);
		final boolean[] handledByApp = {true};
		// add always returns true, so the listener returns handledByApp[0]: true means the app
		// handled the click.
		adView.setAdClickedListener((ad, uri) -> events.add("clicked " + uri) && handledByApp[0]);
		adView.setOnLeaveAppListener(() -> events.add("left"));
		adView.setAdListener(adListener);
		adView.setMraidListener(new MRAIDListener() {
			@Override
			public void onStateChange(MRAIDState state) {
				events.add(state.name());
			}

			@Override
			public void onClose(MRAIDState state) {
			}
		});
		WebView webView = (WebView) adView.getChildAt(0);
		// This makes the shadow run the client's page callbacks on load; without it "page
		// finished" never comes.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		adView.showMarkup(MARKUP);
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("LOADING", "DEFAULT", "page finished"), events);

		events.clear();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Both times the override returns true, so the WebView itself never navigates.
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/landing"));
		assertEquals(Arrays.asList("clicked http://example.com/landing"), events);
		// Handled by the app: no browser is started and "left" is not reported.
		assertNull(shadowOf(host).getNextStartedActivity());

		handledByApp[0] = false;
		events.clear();
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/landing"));
		// Not handled: "left" is reported and the internal browser gets the URL as an extra.
		assertEquals(Arrays.asList("clicked http://example.com/landing", "left"), events);
		Intent browser = shadowOf(host).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals("http://example.com/landing", browser.getStringExtra("InternalBrowserActivity.Url"));
	}

	@Test
	public void interstitialBecomesReadyIsDisplayedOnceAndTellsItsClose() throws Exception {
		startSdk();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		InterstitialAd interstitial = new InterstitialAd(host);
		interstitial.setInterstitialAdListener(interstitialListener);

		interstitial.requestAd(new AdRequest());
		assertEquals("ready", nextEvent());
		assertTrue(interstitial.isAdReady());
		interstitial.display();
		// display uses up the loaded ad; a new request is needed before it is ready again.
		assertFalse(interstitial.isAdReady());

		Intent shown = shadowOf(host).getNextStartedActivity();
		// The started intent is built into a real activity so its layout can be inspected.
		ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		// The root's first child wraps the WebView; its second child is what closes the ad.
		WebView webView = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals(MARKUP, shadowOf(webView).getLastLoadDataWithBaseURL().data);

		events.clear();
		root.getChildAt(1).performClick();
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idle();
		// Only "closed" is reported across the click and the teardown.
		assertEquals(Arrays.asList("closed"), events);
	}

	@Test
	public void splashAdShowsOnceAfterInitializationAndAgainOnlyAfterTheInterval() throws Exception {
		// SplashAdManager is a single instance, configured before the SDK starts.
		SplashAdManager splash = SplashAdManager.instance();
		splash.setAdKeyword("splash-kw");
		splash.setCategory(Category.NEWS_AND_INFORMATION);
		splash.setShowSplashImageOnAppStart(true);
		startSdk();

		splash.start();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(InterstitialAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("splash-kw", lastRequest().getQueryParameter("b"));

		int sent = server.requests().size();
		splash.start();
		// A second start within the interval sends no request.
		assertEquals(sent, server.requests().size());

		SplashAdSettings settings = VerveAdSDK.getRegistry(app).createSplashAdSettings(app);
		long interval = VerveAdSDK.getConfiguration(app).getSettingsIntervalConfig().getInterval();
		// The last splash time is set to interval + 1 ms ago, just past the interval.
		settings.edit(app).setLastSplashAdTime(System.currentTimeMillis() - interval - 1).commit();
		splash.start();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(InterstitialAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void displayRequestSendsItsParametersAndRejectsDuplicateKeys() throws Exception {
		// Location has to be enabled for ll and loct to be sent.
		shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
		AdRequest request = new AdRequest();
		request.setPartnerKeyword("kw");
		request.setPosition(AdPosition.BOTTOM);
		request.setSize(300, 250);
		request.setAdUnit(VerveRequest.ADTYPE_INTER);
		Location location = new Location("gps");
		location.setLatitude(1.5);
		location.setLongitude(-2.25);
		location.setTime(7000);
		request.setLocation(location);

		Uri sent = Uri.parse(request.openConnection("http://127.0.0.1:1/banner", null, new HttpConnector.ConnectionOptions(), app).getURL().toString());
		assertEquals("1", sent.getQueryParameter("c"));
		assertEquals("300x250", sent.getQueryParameter("size"));
		assertEquals("bottom", sent.getQueryParameter("pos"));
		assertEquals("inter", sent.getQueryParameter("adunit"));
		// Coordinates go with six decimals: 1.5 and -2.25 become "1.500000,-2.250000".
		assertEquals("1.500000,-2.250000", sent.getQueryParameter("ll"));
		// The fix time of 7000 ms is sent as "7".
		assertEquals("7", sent.getQueryParameter("loct"));

		// Keys the request sets itself are refused, in any case: "Size" as well as "pos".
		assertFalse(VerveRequest.isValidCustomKey("Size"));
		assertFalse(VerveRequest.isValidCustomKey("pos"));
		assertTrue(VerveRequest.isValidCustomKey("color"));
		try {
			// pos is both in the base URL and set on the request, so the URL is refused.
			request.openConnection("http://127.0.0.1:1/banner?pos=top", null, new HttpConnector.ConnectionOptions(), app);
			fail("a key sent twice must be rejected");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void sizeComesFromTheAdSizeElseTheDefaults() throws Exception {
		startSdk();
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(host);
		adView.setAdListener(adListener);
		adView.requestAd(new AdRequest());
		assertEquals("loaded", nextEvent());
		// Without an AdSize the banner asks for 320x50.
		assertEquals("320x50", lastRequest().getQueryParameter("size"));
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		adView.requestAd(new AdRequest());
		assertEquals("loaded", nextEvent());
		assertEquals("300x250", lastRequest().getQueryParameter("size"));

		InterstitialAd interstitial = new InterstitialAd(host);
		interstitial.setInterstitialAdListener(interstitialListener);
		interstitial.requestAd(new AdRequest());
		assertEquals("ready", nextEvent());
		assertEquals("inter", lastRequest().getQueryParameter("adunit"));
		interstitial.setInterstitialAdSize(FullscreenAdSize.TABLET);
		interstitial.requestAd(new AdRequest());
		assertEquals("ready", nextEvent());
		// The tablet size switches the ad unit from "inter" to "tinter".
		assertEquals("tinter", lastRequest().getQueryParameter("adunit"));
	}

	@Test
	public void demographicsSetOnTheSdkGoWithTheNextBannerRequestAndStayStored() throws Exception {
		startSdk();
		AdView adView = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
		adView.setAdListener(adListener);
		VWUserDemographicsBuilder builder = VWUserDemographicsBuilder.create(app).age(30).gender(VWGender.FEMALE)
			.education(VWEducation.SOME_COLLEGE).maritalStatus(VWMaritalStatus.MARRIED).other("pet", "cat");
		// Demographics are set on the SDK instance, not on the request; the next banner request
		// carries them.
		VerveAdSDK.instance().setUserDemographics(builder.build());
		adView.requestAd(new AdRequest());
		assertEquals("loaded", nextEvent());
		assertEquals("30", lastRequest().getQueryParameter("age"));
		assertEquals("female", lastRequest().getQueryParameter("gender"));

		// A new registry, as in a new process, reads them back from the store.
		DemographicsInfo stored = new SettingsProvider(app).createDemographicsReader(app).readDemographics();
		assertEquals(30, stored.getAge());
		assertEquals(VWGender.FEMALE, stored.getGender());
		assertEquals(VWEducation.SOME_COLLEGE, stored.getEducation());
		assertEquals(VWMaritalStatus.MARRIED, stored.getMaritalStatus());
		// The first custom pair is pet=cat.
		assertEquals("cat", stored.getKeyValuePairs().get(0).second);

		// An invalid age is logged and not sent; the rest still is.
		VerveAdSDK.instance().setUserDemographics(builder.age(0).build());
		// The invalid age goes into the message.
		assertTrue(logged(app.getString(R.string.error_demographics_invalidAge, 0)));
		adView.requestAd(new AdRequest());
		assertEquals("loaded", nextEvent());
		assertNull(lastRequest().getQueryParameter("age"));
		assertEquals("female", lastRequest().getQueryParameter("gender"));

		// Under 13 is logged, and nothing is sent.
		VerveAdSDK.instance().setUserDemographics(builder.age(12).build());
		assertTrue(logged(app.getString(R.string.error_demographics_ageUnder13)));
		adView.requestAd(new AdRequest());
		assertEquals("loaded", nextEvent());
		assertNull(lastRequest().getQueryParameter("age"));
		assertNull(lastRequest().getQueryParameter("gender"));
	}

	/**
	 * One test for all of storePicture's downloads: FileProvider keeps its roots for the process,
	 * and each test has another external files folder.
	 */
	@Test
	public void mraidBridgeAnswersSupportsStoresPicturesWithNotificationsAndTellsItsClose() throws Exception {
		startSdk();
		// 5000 zero bytes; only the stored length is checked.
		Files.write(new File(folder.getRoot(), "picture.png").toPath(), new byte[5000]);
		AdView adView = new AdView(Robolectric.buildActivity(Activity.class).setup().get());
		adView.setMraidListener(new MRAIDListener() {
			@Override
			public void onStateChange(MRAIDState state) {
				events.add(state.name());
			}

			@Override
			public void onClose(MRAIDState state) {
				events.add("close " + state);
			}
		});
		// The bridge is the JavaScript interface registered as "mraid".
		AdView.MraidBridge mraid = (AdView.MraidBridge) shadowOf((WebView) adView.getChildAt(0)).getJavascriptInterface("mraid");

		// "tel" is supported only once an activity resolves ACTION_DIAL for "tel:".
		assertFalse(mraid.supports("tel"));
		ResolveInfo dialer = new ResolveInfo();
		dialer.activityInfo = new ActivityInfo();
		dialer.activityInfo.packageName = "dialer";
		dialer.activityInfo.name = "Dialer";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")), dialer);
		assertTrue(mraid.supports("tel"));

		String url = server.url() + "/picture.png";
		// The looper is idled first so that runOneTask below runs only the start notification,
		// before the download completes.
		shadowOf(getMainLooper()).idle();
		mraid.storePicture(url);
		shadowOf(getMainLooper()).runOneTask();
		assertEquals(Arrays.asList("Starting download"), notificationTitles());
		waitFor(() -> logged("Picture stored: " + url));
		File downloads = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		assertEquals(5000, new File(downloads, "picture.png").length());
		// The finished notification is the only one listed, so it took the place of "Starting
		// download".
		Notification done = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("picture.png", shadowOf(done).getContentTitle());
		assertEquals("Download finished", shadowOf(done).getContentText());
		Intent view = shadowOf(done.contentIntent).getSavedIntent();
		// The file is shared through the provider at the package name plus
		// ".verveadsdkfileprovider", under the root verve_downloads.
		assertEquals("content://" + app.getPackageName() + ".verveadsdkfileprovider/verve_downloads/picture.png", view.getData().toString());
		assertEquals("image/*", view.getType());
		assertTrue(shadowOf(done.contentIntent).isImmutable());

		// The same name again is numbered; a picture the server doesn't have ends in the failure notification.
		ShadowLog.clear();
		mraid.storePicture(url);
		waitFor(() -> logged("Picture stored: " + url));
		// An existing name gets "-1" before the extension.
		assertEquals(5000, new File(downloads, "picture-1.png").length());
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Every path but /cut.png answers 404 with no body, including /picture.png.
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
		});
		failing.createContext("/cut.png", exchange -> {
			// A 0 length means chunked. 5000 bytes go out and then the exchange fails, so the
			// client gets a truncated body.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(new byte[5000]);
			exchange.getResponseBody().flush();
			throw new IOException("connection lost");
		});
		failing.start();
		String missing = "http://127.0.0.1:" + failing.getAddress().getPort() + "/picture.png";
		mraid.storePicture(missing);
		waitFor(() -> logged("Picture could not be stored: " + missing));
		assertTrue(notificationTitles().contains("Downloading failed"));

		// A picture cut off midway is not left behind; a document tree that can't take the picture fails it too.
		String cut = "http://127.0.0.1:" + failing.getAddress().getPort() + "/cut.png";
		mraid.storePicture(cut);
		waitFor(() -> logged("Picture could not be stored: " + cut));
		failing.stop(0);
		assertTrue(logged("Picture could not be stored: " + cut));
		// The partial download is deleted.
		assertFalse(new File(downloads, "cut.png").exists());
		// A content tree URI that resolves to nothing must fail the download as well.
		new DownloadNotifier(mraid, app, url, "content://nowhere/tree/downloads").startDownload();
		waitFor(() -> logged("Picture could not be stored: " + url));
		assertTrue(logged("Picture could not be stored: " + url));

		mraid.close();
		shadowOf(getMainLooper()).idle();
		// close goes to HIDDEN, reports it to onClose, and hides the view.
		assertEquals(Arrays.asList("HIDDEN", "close HIDDEN"), events);
		assertEquals(ViewGroup.GONE, adView.getVisibility());
	}
}
