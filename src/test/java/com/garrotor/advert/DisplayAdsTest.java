package com.garrotor.advert;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.settings.SplashAdSettings;
import com.garrotor.advert.stub.StandInServer;

import java.io.File;
import java.io.InputStream;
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

@RunWith(RobolectricTestRunner.class)
public class DisplayAdsTest {

	private static final String MARKUP = "<html><body><a href=\"http://example.com/landing\">ad</a></body></html>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> events = new ArrayList<>();
	private StandInServer server;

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
		server = StandInServer.start(folder.getRoot());
		try (InputStream in = getClass().getResourceAsStream("/standin/config")) {
			serve("config", new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.url()));
		}
		serve("banner", MARKUP);
		VerveAdSDK.getRegistry(app).getClientSettings(app).edit(app).setConfigUrl(server.url() + "/config?noEnc=1").commit();
		final boolean[] started = {false};
		VerveAdSDK.initialize(app, "kw", instance -> started[0] = true);
		waitFor(() -> started[0]);
	}

	private void serve(String name, String content) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for at most five seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}
	}

	/** Waits for the next event and returns it. */
	private String nextEvent() throws InterruptedException {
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
		assertEquals(MARKUP, shadowOf(webView).getLastLoadDataWithBaseURL().data);

		// A cancelled request reports nothing.
		int sent = server.requests().size();
		events.clear();
		adView.requestAd(new AdRequest());
		adView.cancelAdRequest();
		waitFor(() -> server.requests().size() > sent);
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertEquals(Collections.emptyList(), events);

		assertTrue(new File(folder.getRoot(), "banner").delete());
		adView.requestAd(new AdRequest());
		assertEquals("no ad", nextEvent());

		server.stop();
		server = null;
		adView.requestAd(new AdRequest());
		assertEquals("error 1", nextEvent());
	}

	@Test
	public void aClickGoesToTheClickListenerFirstThenToTheInternalBrowser() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AdView adView = new AdView(host);
		final boolean[] handledByApp = {true};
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
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		adView.showMarkup(MARKUP);
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("LOADING", "DEFAULT", "page finished"), events);

		events.clear();
		WebViewClient client = shadowOf(webView).getWebViewClient();
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/landing"));
		assertEquals(Arrays.asList("clicked http://example.com/landing"), events);
		assertNull(shadowOf(host).getNextStartedActivity());

		handledByApp[0] = false;
		events.clear();
		assertTrue(client.shouldOverrideUrlLoading(webView, "http://example.com/landing"));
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
		assertFalse(interstitial.isAdReady());

		Intent shown = shadowOf(host).getNextStartedActivity();
		ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
		ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals(MARKUP, shadowOf(webView).getLastLoadDataWithBaseURL().data);

		events.clear();
		root.getChildAt(1).performClick();
		controller.pause().stop().destroy();
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("closed"), events);
	}

	@Test
	public void splashAdShowsOnceAfterInitializationAndAgainOnlyAfterTheInterval() throws Exception {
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
		assertEquals(sent, server.requests().size());

		SplashAdSettings settings = VerveAdSDK.getRegistry(app).createLocator(app);
		long interval = VerveAdSDK.getConfiguration(app).getDailyAdRefresh().getInterval();
		settings.edit(app).setLastSplashAdTime(System.currentTimeMillis() - interval - 1).commit();
		splash.start();
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(InterstitialAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void displayRequestSendsItsParametersAndRejectsDuplicateKeys() throws Exception {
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
		assertEquals("1.500000,-2.250000", sent.getQueryParameter("ll"));
		assertEquals("7", sent.getQueryParameter("loct"));

		assertFalse(VerveRequest.isValidCustomKey("Size"));
		assertFalse(VerveRequest.isValidCustomKey("pos"));
		assertTrue(VerveRequest.isValidCustomKey("color"));
		try {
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
		assertEquals("tinter", lastRequest().getQueryParameter("adunit"));
	}
}
