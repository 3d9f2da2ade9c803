package com.calvabex.ads;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.calvabex.activity.StoryView;
import com.calvabex.utils.ConfigPrefs;
import com.calvabex.utils.SectionHandler;
import com.garrotor.advert.AdView;
import com.garrotor.advert.InterstitialAdActivity;
import com.garrotor.advert.StandInSdk;
import com.garrotor.advert.stub.StandInServer;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Every test here runs with Facebook's banner shadowed, so the waterfall's last step fails at once
 * and without a network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdUtilsTest.NoFillFacebookAdView.class)
public class AdUtilsTest {

	/** Facebook's banner without its network: a load answers no fill at once. */
	@Implements(com.facebook.ads.AdView.class)
	public static class NoFillFacebookAdView extends ShadowViewGroup {
		@RealObject
		private com.facebook.ads.AdView realView;
		private com.facebook.ads.AdListener listener;

		@Implementation
		protected void setAdListener(com.facebook.ads.AdListener listener) {
			this.listener = listener;
		}

		@Implementation
		protected void loadAd() {
			// No fill is answered within loadAd itself, so the Facebook step is logged in the same
			// looper pass. setAdListener must come first, or this call throws
			// NullPointerException.
			listener.onError(realView, com.facebook.ads.AdError.NO_FILL);
		}
	}

	/**
	 * This is a JSON fragment without braces. Tests wrap it as "{" + IDS + "}", or leave the
	 * closing brace off to get malformed JSON.
	 */
	private static final String IDS = "\"dfp_code_sold\": \"/sold\", \"verve_partner_keyword\": \"kw\", \"dfp_code_remnant\": \"/remnant\", "
			+ "\"fb_android_section_inline_pid\": \"pid\"";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private StandInServer server;

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	/** Starts the stand-in server, serving the configuration and an ad, and the SDK against it. */
	private void startSdk() throws Exception {
		server = StandInSdk.start(folder.getRoot());
		Files.write(new File(folder.getRoot(), "banner").toPath(), "<html><body>ad</body></html>".getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper until the condition holds, for at most ten seconds. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 1000 rounds of 10 ms is about ten seconds. A timeout does not fail here; the caller's
		// asserts report it.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			// The looper is idled after each sleep so callbacks posted from network threads get to
			// run on the main thread.
			shadowOf(getMainLooper()).idle();
		}
	}

	/** The waterfall's steps so far, as AdUtils logs them. */
	private static List<String> steps() {
		List<String> steps = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// ShadowLog keeps entries for the whole test, which is why the second waterfall clears
			// it first.
			if (item.tag.startsWith("Current Ad: ")) {
				steps.add(item.msg);
			}
		}
		return steps;
	}

	private static SectionHandler.NewsSection section(String bannerAdJson, String interstitialAdJson) {
		SectionHandler.NewsSection section = new SectionHandler.NewsSection();
		section.mBannerAdJson = bannerAdJson;
		section.mInterstitialAdJson = interstitialAdJson;
		section.mDfpFullPageAdLandscape = "/landscape";
		section.mDfpFullPageAdPortrait = "/portrait";
		return section;
	}

	@Test
	public void bannerWaterfallGoesFromSoldDfpToGarrotorWhoseViewReachesTheContainer() throws Exception {
		startSdk();
		final List<View> ready = new ArrayList<>();
		// A large flag of "0" keeps the banner at 320x50, as in the size test below.
		AdUtils.initBannerAdWaterFall(activity, section("{" + IDS + ", \"section_inline_large_size\": \"0\"}", ""), ready::add, false);
		waitFor(() -> !ready.isEmpty());

		assertTrue(ready.get(0) instanceof AdView);
		assertEquals(Arrays.asList("Google ad 1 failed.", "AdView loaded"), steps());
		// The last request is the banner request. It is prefixed with the server address so Uri
		// can parse its path and query.
		StandInServer.Request request = server.requests().get(server.requests().size() - 1);
		Uri sent = Uri.parse(server.url() + request.pathAndQuery);
		assertEquals("/banner", sent.getPath());
		assertEquals("kw", sent.getQueryParameter("b"));
		assertEquals("320x50", sent.getQueryParameter("size"));
	}

	@Test
	public void bannerWaterfallEndsWithRemnantDfpThenFacebookAndMalformedJsonAsksNobody() throws Exception {
		startSdk();
		// Without the served file the server has no ad, so the waterfall moves on past AdView.
		assertTrue(new File(folder.getRoot(), "banner").delete());
		AdUtils.initBannerAdWaterFall(activity, section("{" + IDS + "}", ""), view -> { }, false);
		// Four steps: sold DFP, AdView, remnant DFP, then Facebook. The Facebook message carries
		// more text, so only its start is compared.
		waitFor(() -> steps().size() == 4);
		assertEquals(Arrays.asList("Google ad 1 failed.", "AdView no ad", "Google ad 2 failed."), steps().subList(0, 3));
		assertTrue(steps().get(3).startsWith("FB banner ad not loaded."));

		ShadowLog.clear();
		int sent = server.requests().size();
		// The closing brace is left off. The JSON fails to parse, nothing is logged and no request
		// goes out.
		AdUtils.initBannerAdWaterFall(activity, section("{" + IDS, ""), view -> { }, false);
		// There is no event to wait for, so a fixed 200 ms gives a stray request time to arrive
		// before the count is compared.
		Thread.sleep(200);
		shadowOf(getMainLooper()).idle();
		assertEquals(Arrays.asList(), steps());
		assertEquals(sent, server.requests().size());
	}

	private static String dfpSize(Context context, String large, boolean articleAd) {
		// The fifth argument of AdDataHolder is the large flag.
		AdSize[] sizes = AdUtils.loadDFP(context, new AdUtils.AdDataHolder("/sold", "", "", "", large), true, null, false, articleAd).getAdSizes();
		// A single size reads as "WxH". Several sizes read as a count, so an unexpected multi-size
		// result shows in the failure message.
		return sizes.length == 1 ? sizes[0].getWidth() + "x" + sizes[0].getHeight() : sizes.length + " sizes";
	}

	@Test
	public void bannerSizeFollowsTheDeviceThePlaceAndTheLargeFlag() {
		assertEquals("320x50", dfpSize(activity, "", true));
		// "1" gives 300x250 on a phone, but only off articles; "0" and "" keep 320x50.
		assertEquals("300x250", dfpSize(activity, "1", false));
		assertEquals("320x50", dfpSize(activity, "0", false));
		assertEquals("320x50", dfpSize(activity, "", false));
		// 600 dp wide in landscape gives 468x60 off articles, while an article hosted in StoryView
		// still gets 320x50.
		RuntimeEnvironment.setQualifiers("sw600dp-land");
		assertEquals("468x60", dfpSize(activity, "", false));
		assertEquals("320x50", dfpSize(Robolectric.buildActivity(StoryView.class).setup().get(), "", true));
		RuntimeEnvironment.setQualifiers("sw720dp-port");
		// At 720 dp, an article in StoryView gets 728x90.
		assertEquals("728x90", dfpSize(Robolectric.buildActivity(StoryView.class).setup().get(), "", true));
		// These qualifiers replace the earlier ones, so the width is back to the default and the
		// size is back to 320x50.
		RuntimeEnvironment.setQualifiers("land");
		assertEquals("320x50", dfpSize(Robolectric.buildActivity(StoryView.class).setup().get(), "", true));
	}

	@Test
	public void interstitialIsPreloadedThenShownAtTheSectionsFrequency() throws Exception {
		startSdk();
		// A frequency of "2" shows the full page on every second call.
		SectionHandler.NewsSection section = section("", "{\"dfp_code_sold\": \"/sold\", \"verve_partner_keyword\": \"kw\", \"app_content_freq\": \"2\"}");
		AdUtils.startInterstitialAdWaterfall(activity, section);
		// The counting below only makes sense once the interstitial has been preloaded.
		waitFor(() -> steps().contains("Verve ad loaded."));
		ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(activity);

		AdUtils.showFullPageAdIfRequired(activity, section);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(1, userPrefs.getStoryViewCount());
		AdUtils.showFullPageAdIfRequired(activity, section);
		assertEquals(InterstitialAdActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Showing the ad resets the story count to zero.
		assertEquals(0, userPrefs.getStoryViewCount());
	}

	@Test
	public void fullPageFrequencyFallsBackToThePhotosPerAdPrefAndCountsOnWithoutAnAd() {
		SharedPreferences appPrefs = activity.getSharedPreferences(ConfigPrefs.AppPrefs.PREFS_NAME, Context.MODE_PRIVATE);
		ConfigPrefs.UserPrefs userPrefs = new ConfigPrefs.UserPrefs(activity);
		SectionHandler.NewsSection section = section("", "{\"app_content_freq\": \"\"}");
		AdUtils.showFullPageAdIfRequired(activity, section);
		// With no usable frequency and no PHOTOS_PER_AD preference, nothing is counted.
		assertEquals(0, userPrefs.getStoryViewCount());

		// With PHOTOS_PER_AD at 1, both an empty frequency and a non-numeric one fall back to it.
		// The count then goes to 2 because no ad is loaded to show.
		appPrefs.edit().putInt("PHOTOS_PER_AD", 1).commit();
		AdUtils.showFullPageAdIfRequired(activity, section);
		AdUtils.showFullPageAdIfRequired(activity, section("", "{\"app_content_freq\": \"x\"}"));
		assertEquals(2, userPrefs.getStoryViewCount());

		// Without a portrait ad code the call neither counts nor starts anything.
		section.mDfpFullPageAdPortrait = "";
		AdUtils.showFullPageAdIfRequired(activity, section);
		assertEquals(2, userPrefs.getStoryViewCount());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
