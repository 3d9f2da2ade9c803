package com.garrotor.advert.mediation;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdView;
import com.garrotor.advert.InterstitialAdActivity;
import com.garrotor.advert.R;
import com.garrotor.advert.StandInSdk;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.AdvertisingIdProvider;
import com.garrotor.advert.stub.StandInServer;
import com.garrotor.advert.vast.InterstitialVideoAdActivityTr;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.factories.CustomEventInterstitialFactory;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The adapters as their mediation SDKs run them: the DFP ones inside the stand-in's PublisherAdView and
 * PublisherInterstitialAd, the MoPub banner inside MoPub's own MoPubView; MoPub's interstitial host cannot load
 * without MoPub's ad server, so the tests create the interstitial adapters by name with MoPub's factory and play
 * its adapter's part.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationTest {

	/**
	 * Both the click tests and clickAndClose follow this URL through the WebViewClient, so it must
	 * match the link in MARKUP.
	 */
	private static final String LANDING = "http://example.com/landing";
	private static final String MARKUP = "<html><body><a href=\"" + LANDING + "\">ad</a></body></html>";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The mediation hosts and adapters are built on an Activity, because an Application context
	 * fails the banners.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<String> events = new ArrayList<>();
	private StandInServer server;

	/** Records the calls of the Google Mobile Ads stand-in's hosts. */
	private final AdListener gmaListener = new AdListener() {
		@Override public void onAdFailedToLoad(int errorCode) { events.add("failed " + errorCode); }
		@Override public void onAdLoaded() { events.add("loaded"); }
		@Override public void onAdOpened() { events.add("opened"); }
		@Override public void onAdClosed() { events.add("closed"); }
		@Override public void onAdClicked() { events.add("clicked"); }
		@Override public void onAdLeftApplication() { events.add("left"); }
	};

	/** MoPub's banner view, loading a custom event as an ad server response tells it to. */
	static class MoPubHost extends MoPubView {
		MoPubHost(Context context) {
			super(context);
		}

		void load(String className, Map<String, String> serverExtras) {
			loadCustomEvent(className, serverExtras);
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the SDK against the stand-in server, which serves the ad markup and the VAST ad too. */
	private void startSdk() throws Exception {
		// The second configuration turns on video interstitials and the ExoPlayer, which the video
		// interstitial tests rely on.
		server = StandInSdk.start(folder.getRoot(), "\"log_config\"",
				"\"ads_config\": {\"video_interstitial\": \"true\"}, \"video_player_config\": {\"exo_player\": \"true\"}, \"log_config\"");
		Files.write(new File(folder.getRoot(), "banner").toPath(), MARKUP.getBytes(StandardCharsets.UTF_8));
		try (InputStream in = getClass().getResourceAsStream("/vast/inline.xml")) {
			String vast = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.url());
			Files.write(new File(folder.getRoot(), "vast").toPath(), vast.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Runs the main looper (10 ms of its clock at a time) until the condition holds, for at most ten seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of 10 ms give ten seconds of looper clock. The loop returns without failing
		// when the condition never holds, so the callers make their own assertions afterwards.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
	}

	/** Waits for the adapters' report of a request and returns it. */
	private JSONObject report() throws Exception {
		// A one-element array lets the lambda write the result. When several reports match, the
		// last one is kept.
		String[] body = {null};
		waitFor(() -> {
			for (StandInServer.Request request : server.requests()) {
				// Only a payload post that carries integrationDetails counts as the adapters'
				// report; other payload posts are skipped.
				if (request.pathAndQuery.startsWith("/payload") && request.body.contains("\"integrationDetails\"")) {
					body[0] = request.body;
				}
			}
			return body[0] != null;
		});
		return new JSONObject(body[0]);
	}

	/** Waits for the next event and returns it. */
	private String nextEvent() throws InterruptedException {
		// Events from before the call are dropped, so this only sees an event that arrives after
		// the triggering call returns. The asynchronous loads here do arrive that way. On timeout
		// it returns null.
		events.clear();
		waitFor(() -> !events.isEmpty());
		return events.isEmpty() ? null : events.get(0);
	}

	/** The last ad request, display or (with "/vast") video. */
	private Uri lastRequest(String... path) {
		Uri last = null;
		for (StandInServer.Request request : server.requests()) {
			// The default is "/banner". The match is by prefix, so "/vast" also matches queries on
			// that path.
			if (request.pathAndQuery.startsWith(path.length > 0 ? path[0] : "/banner")) {
				last = Uri.parse(server.url() + request.pathAndQuery);
			}
		}
		return last;
	}

	/** Plays the video interstitial the ad started to its end, where it closes. */
	private void playToTheEnd() throws InterruptedException {
		Intent shown = shadowOf(activity).getNextStartedActivity();
		Robolectric.buildActivity(InterstitialVideoAdActivityTr.class, shown).setup();
		// The caller cleared the events before show, so two events means opened or shown plus
		// closed or dismissed. The /complete tracking request must also have arrived.
		waitFor(() -> events.size() == 2 && lastRequest("/complete") != null);
		assertNotNull(lastRequest("/complete"));
	}

	/** A listener of the given interface that records each call, with its int or enum argument. */
	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			// equals, hashCode and toString are answered by the test instance and are never
			// recorded.
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			// Only the last argument is kept. An enum adds its name and an Integer its value, so
			// onBannerFailed(ADAPTER_CONFIGURATION_ERROR) becomes "onBannerFailed
			// ADAPTER_CONFIGURATION_ERROR".
			Object last = args == null ? null : args[args.length - 1];
			events.add(method.getName() + (last instanceof Enum ? " " + ((Enum<?>) last).name() : last instanceof Integer ? " " + last : ""));
			return null;
		});
	}

	private static Map<String, String> serverExtras(String... keysAndValues) {
		Map<String, String> extras = new HashMap<>();
		// Arguments must come in key and value pairs; an odd count throws. A repeated key keeps
		// its last value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			extras.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return extras;
	}

	/** Clicks the ad's link in the interstitial activity the ad started, then closes the activity. */
	private void clickAndClose(Activity host) {
		Intent shown = shadowOf(host).getNextStartedActivity();
		ActivityController<InterstitialAdActivity> controller = Robolectric.buildActivity(InterstitialAdActivity.class, shown).setup();
		// The views are found by position: the content's first child is the root, the root's first
		// child holds the WebView, and its second child is clicked before the activity is torn
		// down.
		ViewGroup root = (ViewGroup) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
		WebView webView = (WebView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LANDING);
		root.getChildAt(1).performClick();
		controller.pause().stop().destroy();
		// Idling runs the callbacks posted during teardown, so the close event is recorded before
		// the caller asserts.
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void dfpBannerLoadsInsideThePublisherAdViewAndReportsClickLeaveAndErrors() throws Exception {
		startSdk();
		DFPExtras extras = new DFPExtras();
		extras.setAdKeyword("dfp-kw");
		PublisherAdView host = new PublisherAdView(activity);
		host.setAdSizes(new AdSize(320, 50));
		host.setAdListener(gmaListener);
		PublisherAdRequest request = new PublisherAdRequest.Builder()
				.addCustomEventExtrasBundle(VWDFPCustomEventBanner_Android.class, extras.toBundle()).build();

		host.loadAd(request);
		assertEquals("loaded", nextEvent());
		// "b" carries the keyword, "c" the category (1 when none is set) and "size" the slot.
		assertEquals("dfp-kw", lastRequest().getQueryParameter("b"));
		assertEquals("1", lastRequest().getQueryParameter("c"));
		assertEquals("320x50", lastRequest().getQueryParameter("size"));
		AdView adView = (AdView) host.getChildAt(0);
		assertEquals(R.id.verve_dfp_banner_ad_view, adView.getId());
		JSONObject report = report();
		assertEquals("VWDFPCustomEventBanner_Android", report.getString("className"));
		assertEquals("320x50", report.getString("size"));
		// The DFP report marks keyword and adUnit as "N/A". org.json writes "/" as "\/".
		assertEquals("[{\"keyword\":\"N\\/A\"},{\"adUnit\":\"N\\/A\"}]", report.getJSONArray("data").toString());

		events.clear();
		WebView webView = (WebView) adView.getChildAt(0);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LANDING);
		assertEquals(Arrays.asList("clicked", "left"), events);

		// A 300x250 slot loads into the rect view instead of the banner view.
		host.setAdSizes(new AdSize(300, 250));
		host.loadAd(request);
		assertEquals("loaded", nextEvent());
		assertEquals("300x250", lastRequest().getQueryParameter("size"));
		assertEquals(R.id.verve_dfp_rect_ad_view, host.getChildAt(0).getId());
		// A slot that matches no garrotor size fails without a request.
		host.setAdSizes(new AdSize(468, 60));
		host.loadAd(request);
		assertEquals("failed 1", nextEvent());
		// The size is still 300x250, which shows the unmatched slot sent no request.
		assertEquals("300x250", lastRequest().getQueryParameter("size"));

		// The server is cleared so that @After does not stop it a second time. With the server
		// gone, the load fails with code 2.
		server.stop();
		server = null;
		host.setAdSizes(new AdSize(320, 50));
		host.loadAd(request);
		assertEquals("failed 2", nextEvent());
	}

	@Test
	public void dfpInterstitialLoadsShowsAndReportsLeaveAndClose() throws Exception {
		startSdk();
		DFPExtras extras = new DFPExtras();
		extras.setAdKeyword("dfp-kw");
		// The bundle goes through a parcel, as extras handed between processes do.
		Parcel parcel = Parcel.obtain();
		extras.toBundle().writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle bundle = parcel.readBundle();
		PublisherInterstitialAd host = new PublisherInterstitialAd(activity);
		host.setAdListener(gmaListener);

		host.loadAd(new PublisherAdRequest.Builder().addCustomEventExtrasBundle(VWDFPCustomEventInterstitial_Android.class, bundle).build());
		assertEquals("loaded", nextEvent());
		assertEquals("dfp-kw", lastRequest().getQueryParameter("b"));
		assertEquals("1", lastRequest().getQueryParameter("c"));
		assertEquals("inter", lastRequest().getQueryParameter("adunit"));

		events.clear();
		host.show();
		clickAndClose(activity);
		// The DFP interstitial reports opened, left and closed. Unlike the banner, it reports no
		// clicked event.
		assertEquals(Arrays.asList("opened", "left", "closed"), events);
	}

	@Test
	public void dfpVideoInterstitialLoadsAndPlaysTheVastAd() throws Exception {
		startSdk();
		DFPExtras extras = new DFPExtras();
		extras.setAdKeyword("video-kw");
		extras.setAllowVideoAutoPlay(true);
		PublisherInterstitialAd host = new PublisherInterstitialAd(activity);
		host.setAdListener(gmaListener);

		host.loadAd(new PublisherAdRequest.Builder().addCustomEventExtrasBundle(VWDFPCustomEventVideoInterstitial_Android.class, extras.toBundle()).build());
		assertEquals("loaded", nextEvent());
		assertEquals("video-kw", lastRequest("/vast").getQueryParameter("b"));

		events.clear();
		host.show();
		playToTheEnd();
		// A video ad played to its end reports only opened and closed.
		assertEquals(Arrays.asList("opened", "closed"), events);
	}

	@Test
	public void moPubBannerLoadsInsideMoPubViewFromTheServerExtras() throws Exception {
		startSdk();
		MoPubHost host = new MoPubHost(activity);
		host.setBannerAdListener(recorder(MoPubView.BannerAdListener.class));

		// ad_width and ad_height from the server extras choose the size; the keyword comes from
		// the same map.
		host.load(VWMoPubCustomEventBanner_Android.class.getName(), serverExtras("ad_width", "320", "ad_height", "50", "keyword", "mopub-kw"));
		assertEquals("onBannerLoaded", nextEvent());
		assertEquals("mopub-kw", lastRequest().getQueryParameter("b"));
		assertEquals("320x50", lastRequest().getQueryParameter("size"));
		AdView adView = (AdView) host.getChildAt(0);
		assertEquals(R.id.verve_mopub_banner_ad_view, adView.getId());
		JSONObject report = report();
		assertEquals("VWMoPubCustomEventBanner_Android", report.getString("className"));
		assertEquals("320x50", report.getString("size"));
		// The MoPub report has three data entries, where the DFP one has two.
		assertEquals(3, report.getJSONArray("data").length());

		events.clear();
		WebView webView = (WebView) adView.getChildAt(0);
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, LANDING);
		// The MoPub banner reports the click only and no leave.
		assertEquals(Arrays.asList("onBannerClicked"), events);
	}

	@Test
	public void moPubInterstitialLoadsShowsAndReportsLeaveAndDismiss() throws Exception {
		startSdk();
		VerveExtras extras = new VerveExtras();
		extras.setAdKeyword("local-kw");
		CustomEventInterstitial.CustomEventInterstitialListener listener = recorder(CustomEventInterstitial.CustomEventInterstitialListener.class);
		VWMoPubCustomEventInterstitial_Android adapter =
				(VWMoPubCustomEventInterstitial_Android) CustomEventInterstitialFactory.create(VWMoPubCustomEventInterstitial_Android.class.getName());

		// Local extras sit under VerveExtras.KEY. The server extras are empty, so the keyword
		// comes from the local extras.
		adapter.loadInterstitial(activity, listener, Collections.singletonMap(VerveExtras.KEY, extras), serverExtras());
		assertEquals("onInterstitialLoaded", nextEvent());
		assertEquals("local-kw", lastRequest().getQueryParameter("b"));
		assertEquals("inter", lastRequest().getQueryParameter("adunit"));

		events.clear();
		adapter.showInterstitial();
		clickAndClose(activity);
		assertEquals(Arrays.asList("onInterstitialShown", "onLeaveApplication", "onInterstitialDismissed"), events);
	}

	@Test
	public void moPubVideoInterstitialLoadsAndPlaysTheVastAd() throws Exception {
		startSdk();
		VerveExtras extras = new VerveExtras();
		extras.setAllowVideoAutoPlay(true);
		VWMoPubCustomEventVideoInterstitial_Android adapter =
				(VWMoPubCustomEventVideoInterstitial_Android) CustomEventInterstitialFactory.create(VWMoPubCustomEventVideoInterstitial_Android.class.getName());

		adapter.loadInterstitial(activity, recorder(CustomEventInterstitial.CustomEventInterstitialListener.class),
				Collections.singletonMap(VerveExtras.KEY, extras), serverExtras("keyword", "video-kw"));
		assertEquals("onInterstitialLoaded", nextEvent());
		assertEquals("video-kw", lastRequest("/vast").getQueryParameter("b"));

		events.clear();
		adapter.showInterstitial();
		playToTheEnd();
		assertEquals(Arrays.asList("onInterstitialShown", "onInterstitialDismissed"), events);
	}

	@Test
	public void eachAdapterFailsAtOnceWithTheSdkOffOrWithoutAKeyword() {
		// No keyword is cached. sdkMode 0 tests the SDK turned off, and sdkMode 1 tests the
		// missing keyword.
		VerveAdSDK.cachePartnerKeyword(null);
		for (int sdkMode = 0; sdkMode <= 1; sdkMode++) {
			VerveAdSDK.getRegistry(app).createSupportSettings(app).edit(app).setSdkMode(sdkMode).commit();
			events.clear();
			new VWDFPCustomEventBanner_Android().requestBannerAd(activity, recorder(CustomEventBannerListener.class), null, new AdSize(320, 50), null, null);
			new VWDFPCustomEventInterstitial_Android().requestInterstitialAd(activity, recorder(CustomEventInterstitialListener.class), null, null, null);
			new VWMoPubCustomEventBanner_Android().loadBanner(activity, recorder(CustomEventBanner.CustomEventBannerListener.class), null,
					serverExtras("ad_width", "320", "ad_height", "50"));
			new VWMoPubCustomEventInterstitial_Android().loadInterstitial(activity, recorder(CustomEventInterstitial.CustomEventInterstitialListener.class), null,
					serverExtras());
			new VWDFPCustomEventVideoInterstitial_Android().requestInterstitialAd(activity, recorder(CustomEventInterstitialListener.class), null, null, null);
			new VWMoPubCustomEventVideoInterstitial_Android().loadInterstitial(activity, recorder(CustomEventInterstitial.CustomEventInterstitialListener.class),
					null, serverExtras());
			// Every adapter fails before the call returns, with no looper run. DFP adapters report
			// 0 and MoPub adapters report ADAPTER_CONFIGURATION_ERROR, in the order the adapters
			// were called.
			assertEquals(Arrays.asList("onAdFailedToLoad 0", "onAdFailedToLoad 0", "onBannerFailed ADAPTER_CONFIGURATION_ERROR",
					"onInterstitialFailed ADAPTER_CONFIGURATION_ERROR", "onAdFailedToLoad 0", "onInterstitialFailed ADAPTER_CONFIGURATION_ERROR"), events);
		}
	}

	@Test
	public void aMoPubSizeMismatchBadExtrasOrAContextThatIsNoActivityFailTheBanner() {
		// The SDK is on and a keyword is cached, so each failure below comes only from size,
		// extras or context.
		VerveAdSDK.getRegistry(app).createSupportSettings(app).edit(app).setSdkMode(1).commit();
		VerveAdSDK.cachePartnerKeyword("kw");
		CustomEventBanner.CustomEventBannerListener listener = recorder(CustomEventBanner.CustomEventBannerListener.class);
		// The three calls test a 468x60 size that matches nothing, a width that is not a number,
		// and an Application in place of an Activity.
		new VWMoPubCustomEventBanner_Android().loadBanner(activity, listener, null, serverExtras("ad_width", "468", "ad_height", "60"));
		new VWMoPubCustomEventBanner_Android().loadBanner(activity, listener, null, serverExtras("ad_width", "wide", "ad_height", "50"));
		new VWMoPubCustomEventBanner_Android().loadBanner(app, listener, null, serverExtras("ad_width", "320", "ad_height", "50"));
		// Inside the PublisherAdView's request a context that is no Activity fails the DFP banner.
		PublisherAdView host = new PublisherAdView(app);
		host.setAdSizes(new AdSize(320, 50));
		host.setAdListener(gmaListener);
		host.loadAd(new PublisherAdRequest.Builder().addCustomEventExtrasBundle(VWDFPCustomEventBanner_Android.class, new Bundle()).build());
		// The DFP load runs only when the looper idles, so "failed 0" comes after the three MoPub
		// failures.
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList("onBannerFailed ADAPTER_CONFIGURATION_ERROR", "onBannerFailed ADAPTER_CONFIGURATION_ERROR",
			"onBannerFailed ADAPTER_CONFIGURATION_ERROR", "failed 0"), events);
	}

	@Test
	public void extrasAreParsedAndTheKeywordComesFromServerExtrasThenExtrasThenTheSdk() {
		// Keys and values are trimmed, and an entry with a blank key or value is dropped. The
		// keyword " " and the "" key go, leaving {ad_width=320}.
		Map<String, String> parsed = AdvertUtils.parseServerExtras(serverExtras(" ad_width ", " 320 ", "keyword", " ", "", "x"));
		assertEquals(Collections.singletonMap("ad_width", "320"), parsed);

		VerveExtras extras = new VerveExtras();
		// buildExtras returns the instance given under KEY unchanged. Without one, it builds
		// extras whose default category id is 1.
		assertSame(extras, AdvertUtils.buildExtras(app, "tag", Collections.singletonMap(VerveExtras.KEY, extras)));
		assertEquals(1, AdvertUtils.buildExtras(app, "tag", null).createAdRequest().getCategories().get(0).getId());

		VerveAdSDK.cachePartnerKeyword("sdk-kw");
		extras.setAdKeyword("extras-kw");
		// The keyword comes first from the server extras, then from the local extras, then from
		// the SDK's cache. The parsed map has no keyword, so the extras supply it.
		assertEquals("server-kw", AdvertUtils.getPartnerKeyword(app, "tag", serverExtras("keyword", "server-kw"), extras));
		assertEquals("extras-kw", AdvertUtils.getPartnerKeyword(app, "tag", parsed, extras));
		assertEquals("sdk-kw", AdvertUtils.getDfpPartnerKeyword(app, "tag", new DFPExtras()));
		VerveAdSDK.cachePartnerKeyword(null);
		// When there is no keyword in the extras and none cached, the result is null.
		assertNull(AdvertUtils.getDfpPartnerKeyword(app, "tag", new DFPExtras()));
	}

	@Test
	public void sdkErrorsMapToMediationErrorCodes() {
		assertEquals(2, AdvertisingIdProvider.toErrorCode(new AdError(1, new Exception())));
		assertEquals(1, AdvertUtils.toErrorCode(2));
		assertEquals(0, AdvertUtils.toErrorCode(3));
	}
}
