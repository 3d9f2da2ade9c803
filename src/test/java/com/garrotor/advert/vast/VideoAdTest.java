package com.garrotor.advert.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.VideoView;

import com.garrotor.advert.InternalBrowserActivity;
import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.VideoAdResponse;
import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.stub.StandInServer;
import com.ixdenor.analytics.mobile.vrv.MoatAdEvent;
import com.ixdenor.analytics.mobile.vrv.MoatAdEventType;
import com.ixdenor.analytics.mobile.vrv.MoatAnalytics;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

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
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The VAST video path against the stand-in server: a 4 s ad (inline.xml, or wrapper.xml around it) played by the
 * interstitial and by an inline view, on Robolectric's MediaPlayer or on the ExoPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoAdTest.PlayingVideoView.class)
public class VideoAdTest {

	/** Robolectric's own VideoView shadow plays nothing; with this one VideoView runs on ShadowMediaPlayer. */
	@Implements(VideoView.class)
	public static class PlayingVideoView extends ShadowSurfaceView {
	}

	/** Records the listener calls. */
	static class Events extends ArrayList<String> implements InterstitialVideoAd.InterstitialVideoAdListener {
		@Override public void onAdReady() { add("ready"); }
		@Override public void onNoAdReturned() { add("no ad"); }
		@Override public void onAdFailed(int errorCode) { add("failed " + errorCode); }
		@Override public void onAdClosed() { add("closed"); }
		@Override public void onVideoError() { add("video error"); }
		@Override public void onLeaveApplication() { add("left"); }
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private final Events events = new Events();
	private final List<String> played = new ArrayList<>();
	private StandInServer server;
	/** The requests before this index are left out of {@link #paths()}. */
	private int firstRequest;
	private Activity host;

	@Before
	public void startSdk() throws Exception {
		server = StandInServer.start(folder.getRoot());
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Each data source the MediaPlayer is handed is recorded. A source containing
			// "missing" gets no media info, so opening it fails.
			played.add(ReflectionHelpers.getField(source, "dataSource"));
			if (played.get(played.size() - 1).contains("missing")) {
				return null;
			}
			// The ad is 4000 ms long with a 10 ms preparation delay, and rendering starts 100 ms
			// in.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(4000, 10);
			info.scheduleInfoAtOffset(100, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		// The default for each test is the MediaPlayer with video viewability on.
		startSdk(false, true);
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void startSdk(boolean exoPlayer, boolean videoViewability) throws Exception {
		// {exo} and {viewability} in the config resource become the two flags.
		serve("config", resource("config").replace("{exo}", String.valueOf(exoPlayer)).replace("{viewability}", String.valueOf(videoViewability)));
		VerveAdSDK.getRegistry(app).getClientSettings(app).edit(app).setConfigUrl(server.url() + "/config?noEnc=1").commit();
		int[] started = {0};
		// The callback has to run exactly once before a test goes on. The counter is fresh on
		// every call, so calling this again reinitialises the SDK.
		VerveAdSDK.initialize(app, "kw", instance -> started[0]++);
		await(() -> started[0] == 1);
	}

	private String resource(String name) throws Exception {
		try (InputStream in = getClass().getResourceAsStream("/vast/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("{server}", server.url());
		}
	}

	private void serve(String path, String content) throws Exception {
		Files.write(new File(folder.getRoot(), path).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the main looper (10 ms of its clock at a time) until done, for at most 20 s of it. */
	private void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			Thread.sleep(2);
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
		}
		// Unlike a bare wait, a timeout fails here, and the message lists the events, the request
		// count and the paths.
		assertTrue(events + " " + server.requests().size() + " " + paths(), done.getAsBoolean());
	}

	/** The paths (with decoded queries) that reached the stand-in since firstRequest, config requests left out. */
	private List<String> paths() {
		List<String> paths = new ArrayList<>();
		List<StandInServer.Request> requests = server.requests();
		// firstRequest drops the earlier rounds' requests in the loop over players.
		for (StandInServer.Request request : requests.subList(firstRequest, requests.size())) {
			if (!request.pathAndQuery.startsWith("/config")) {
				paths.add(Uri.decode(request.pathAndQuery));
			}
		}
		return paths;
	}

	private boolean reached(String prefix) {
		for (String path : paths()) {
			if (path.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Creates the surface of a VideoView player, which Robolectric never does on its own. */
	private static void showSurface(View player) {
		if (player instanceof VideoView) {
			// Firing surfaceCreated on the fake holder lets the VideoView's player start.
			ShadowSurfaceView surface = Shadow.extract(player);
			for (SurfaceHolder.Callback callback : surface.getFakeSurfaceHolder().getCallbacks()) {
				callback.surfaceCreated(surface.getFakeSurfaceHolder());
			}
		}
	}

	/** Each quartile was fired at a playhead within its quarter of the 4 s video. */
	private void assertQuartileTiming() {
		String[] quartiles = {"/firstQuartile?t=", "/midpoint?t=", "/thirdQuartile?t="};
		for (String path : paths()) {
			for (int i = 0; i < quartiles.length; i++) {
				// For the 4000 ms ad the quartiles fall at 1000, 2000 and 3000 ms. Each must be
				// fired with a playhead of "00:00:0N." for N = 1, 2 or 3.
				assertTrue(path, !path.startsWith(quartiles[i]) || path.startsWith(quartiles[i] + "00:00:0" + (i + 1) + "."));
			}
		}
	}

	@Test
	public void interstitialLoadsPlaysTracksInOrderOpensTheClickThroughAndCloses() throws Exception {
		serve("vast", resource("inline.xml"));
		InterstitialVideoAd ad = new InterstitialVideoAd(host);
		ad.setInterstitialVideoAdListener(events);
		ad.setAdKeyword("keyword");
		ad.requestAd();
		await(() -> events.contains("ready"));
		// The first path is the VAST request, whose "b" carries the keyword.
		assertEquals("keyword", Uri.parse(server.url() + paths().get(0)).getQueryParameter("b"));

		Activity activity = display(ad);
		await(() -> reached("/impression"));
		// Exactly one media file is opened, with its duration query kept.
		assertEquals(Collections.singletonList(server.url() + "/ad.mp4?duration=4000"), played);

		// The "Info" view opens the click-through in the internal browser, which gives the "left"
		// event.
		activity.getWindow().getDecorView().findViewWithTag("Info").performClick();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), browser.getComponent().getClassName());
		assertEquals(server.url() + "/landing", browser.getStringExtra("InternalBrowserActivity.Url"));

		await(() -> reached("/close"));
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList("ready", "left", "closed"), events);
		// Queries are stripped so that only the order of the tracking paths is compared.
		List<String> paths = new ArrayList<>();
		for (String path : paths()) {
			paths.add(path.replaceAll("\\?.*", ""));
		}
		// complete and close are fired at once, so they may reach the stand-in either way round
		assertEquals(Arrays.asList("/vast", "/start", "/impression", "/click", "/firstQuartile", "/midpoint", "/thirdQuartile"), paths.subList(0, 7));
		assertEquals(Arrays.asList("/close", "/complete"), paths.subList(7, 9).stream().sorted().collect(Collectors.toList()));
		assertQuartileTiming();
	}

	/** Shows the ready interstitial in its activity, as the device does, and makes its player's surface. */
	private Activity display(InterstitialVideoAd ad) {
		ad.display();
		Intent intent = shadowOf(host).getNextStartedActivity();
		Parcel parcel = Parcel.obtain();
		// The intent goes through a parcel, so its extras must survive parcelling.
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Activity activity = Robolectric.buildActivity(InterstitialVideoAdActivityTr.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
		showSurface(activity.findViewById(R.id.verve_video_player));
		return activity;
	}

	@Test
	public void aMediaFileThatCannotBeOpenedReportsOneVideoErrorAndFinishes() throws Exception {
		serve("vast", resource("inline.xml").replace("/ad.mp4", "/missing.mp4"));
		InterstitialVideoAd ad = new InterstitialVideoAd(host);
		ad.setInterstitialVideoAdListener(events);
		ad.requestAd();
		await(() -> events.contains("ready"));
		Activity activity = display(ad);
		await(() -> events.contains("video error"));
		// One more second shows that no second video error follows.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("ready", "video error"), events);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void anEmptyVastGivesNoAdAndOneWithoutUsableMediaFileFiresItsErrorUrlWith403() throws Exception {
		// A VAST with no ad gives "no ad".
		serve("vast", "<VAST version=\"2.0\"></VAST>");
		InterstitialVideoAd ad = new InterstitialVideoAd(host);
		ad.setInterstitialVideoAdListener(events);
		ad.requestAd();
		await(() -> events.contains("no ad"));

		// The only media file is webm, so the ad has no usable file. That gives a second "no ad"
		// and fires the error URL with code 403.
		serve("vast", resource("inline.xml").replace("video/mp4", "video/webm"));
		ad.requestAd();
		await(() -> events.size() == 2 && reached("/error"));
		assertEquals(Arrays.asList("no ad", "no ad"), events);
		assertTrue(paths().contains("/error?code=403"));
	}

	@Test
	public void videoAdViewPlaysTheWrappedAdInPlaceWithEachPlayerAndTellsTheViewabilityTracker() throws Exception {
		// The viewability tracker already holds the application once the SDK has started.
		assertNotNull(ReflectionHelpers.callInstanceMethod(MoatAnalytics.getInstance(), "getApplication"));
		serve("vast", resource("wrapper.xml"));
		serve("inline", resource("inline.xml"));
		for (boolean exoPlayer : new boolean[] {false, true}) {
			startSdk(exoPlayer, true);
			// This round's paths start here, after the configuration requests of startSdk.
			firstRequest = server.requests().size();
			events.clear();
			VideoAdView view = new VideoAdView(host);
			host.setContentView(view);
			// Started with its play button once tracked: played by itself, an ad dispatches its start before the
			// player is ready, so before the viewability tracker tracks it.
			view.setAllowAutoPlay(false);
			view.setAdKeyword("inline");
			view.requestAd(events);
			await(() -> events.contains("ready"));
			assertEquals("inline", Uri.parse(server.url() + paths().get(0)).getQueryParameter("b"));
			View player = view.findViewById(R.id.verve_video_player);
			// The ExoPlayer setting decides whether the player is a NativeVideoPlayer.
			assertEquals(exoPlayer, player instanceof NativeVideoPlayer);
			showSurface(player);
			// The tracker field is named differently in the two players.
			AdTracker<?, ?> tracker = ReflectionHelpers.getField(player, exoPlayer ? "vastController" : "tracker");
			Object viewability = tracker.adContent;
			await(() -> ReflectionHelpers.<Boolean>callInstanceMethod(viewability, "isTracking"));

			View playPause = view.findViewWithTag("Play_Pause");
			playPause.performClick();
			// Paused after the first quartile and resumed, the quartiles go on.
			await(() -> reached("/firstQuartile"));
			// Paused for 500 ms and resumed, the ad still runs through to complete.
			playPause.performClick();
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			playPause.performClick();
			await(() -> reached("/complete"));
			assertTrue(exoPlayer ? reached("/ad.mp4?duration=4000") : played.contains(server.url() + "/ad.mp4?duration=4000"));
			assertTrue(paths().toString(), reached("/wrapper-impression") && reached("/impression") && reached("/start") && reached("/thirdQuartile"));
			assertQuartileTiming();
			List<MoatAdEventType> seen = new ArrayList<>();
			for (MoatAdEvent event : ReflectionHelpers.<List<MoatAdEvent>>callInstanceMethod(viewability, "getEvents")) {
				seen.add(event.eventType);
			}
			// The MediaPlayer tracker is handed the player itself and hears of the end only.
			assertEquals(exoPlayer ? MoatAdEventType.AD_EVT_START : MoatAdEventType.AD_EVT_COMPLETE, seen.get(0));
			assertEquals(MoatAdEventType.AD_EVT_COMPLETE, seen.get(seen.size() - 1));
			// The view is destroyed before the next round so its player stops firing tracking.
			view.destroy();
		}
	}

	@Test
	public void withoutVideoViewabilityTheExoPlayerPlaysTheAdThroughWithItsTracking() throws Exception {
		startSdk(true, false);
		serve("vast", resource("inline.xml"));
		VideoAdView view = new VideoAdView(host);
		host.setContentView(view);
		view.requestAd(events);
		await(() -> reached("/complete"));
		assertTrue(paths().toString(), reached("/impression") && reached("/start") && reached("/thirdQuartile"));
	}

	@Test
	public void aMediaFileOfUnknownHeightIsLeftUnscaledAndSetsNoAspectRatio() throws Exception {
		// A height of 0 must leave the aspect ratio at 0, with no division by it.
		serve("vast", resource("inline.xml").replace("height=\"360\"", "height=\"0\""));
		VideoAdView view = new VideoAdView(host);
		view.requestAd(events);
		await(() -> events.contains("ready"));
		assertEquals(0f, ReflectionHelpers.<Float>getField(ReflectionHelpers.getField(view, "videoContainer"), "aspectRatio"), 0f);
	}

	@Test
	public void backBeforeAnyAdIsIgnoredAndAReleasedPlayerStopsWaitingForPlayback() {
		new VideoAdView(host).onBackPressed();
		VideoViewPlayer player = new VideoViewPlayer(host);
		MediaPlayer.OnInfoListener info = ReflectionHelpers.getField(player, "listener");
		// Rendering starts again (the surface was made anew), so the player waits for playback to move on.
		info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		info.onInfo(null, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
		// Releasing after two rendering starts has to cancel the wait for playback.
		player.releasePlayer();
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// Duration.ZERO means no task is left scheduled on the main looper.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void wrappersAreFollowedWhileDepthIsLeftAndAddTheirUrlsToTheInlineAd() throws Exception {
		serve("vast", resource("wrapper.xml"));
		serve("inline", resource("inline.xml"));
		VastRequestTask task = new VastRequestTask(app, new VastRequestTask.RequestOverrides(), response -> { });
		VastParser parser = new VastParser(Collections.singletonList("MediaFile"), Collections.singletonList("VASTAdTagURI"));
		String url = server.url();
		VideoAdResponse response = task.parseResponse(HttpConnector.open(url + "/vast", new HttpConnector.ConnectionOptions()), parser,
				new VideoAdResponse(), 1);
		assertEquals(0, response.getStatus());
		VideoAd ad = response.getVideoAd();
		List<String> impressions = new ArrayList<>();
		for (BaseUriId impression : ad.getImpressions()) {
			impressions.add(impression.getUri());
		}
		assertEquals(Arrays.asList(url + "/wrapper-impression", url + "/impression"), impressions);
		// The wrapper's URLs come before the inline ad's.
		assertEquals(Arrays.asList(url + "/wrapper-error?code=[ERRORCODE]", url + "/error?code=[ERRORCODE]"), ad.getErrorUrls());
		assertEquals("ad-1", ad.getAdIds());
		assertEquals("video/mp4", ad.getMediaFile().getType());
		assertEquals(url + "/ad.mp4?duration=4000", ad.getMediaFile().getUrl());
		assertEquals(4000, ad.getLinear().getDuration());
		assertEquals(Collections.singletonList(url + "/landing"), ad.getClickMap().get(0));
		assertEquals(Collections.singletonList(url + "/complete"), ad.getTrackingMap().get(5));
		assertEquals(Collections.singletonList("<zMoatVERVECampaign >spring</zMoatVERVECampaign>"), ad.getExtensions());

		// With a depth of 0 the wrapper is not followed. The status is 1 and the wrapper's error
		// URL fires with 302.
		response = task.parseResponse(HttpConnector.open(url + "/vast", new HttpConnector.ConnectionOptions()), parser, new VideoAdResponse(), 0);
		assertEquals(1, response.getStatus());
		await(() -> paths().contains("/wrapper-error?code=302"));
	}

	@Test
	public void theHighestBitrateProgressiveFileOfASupportedTypeThatFitsIsChosen() {
		// 600 kbps is expected. Each higher file is out because of delivery 0, a VPAID framework,
		// the webm type, a width of 5000 without scaling, or its 6000 kbps.
		MediaFile tooWide = file(1, "video/mp4", 700, null);
		tooWide.setScalable(false);
		tooWide.setWidth(5000);
		Linear linear = new Linear();
		linear.setMediaFiles(Arrays.asList(file(0, "video/mp4", 900, null), file(1, "video/mp4", 800, "VPAID"), file(1, "video/webm", 700, null),
				tooWide, file(1, "video/mp4", 6000, null), file(1, "video/3gpp", 300, null), file(1, "video/mp4", 600, null)));
		VideoAd ad = new VideoAd();
		ad.setLinear(linear);
		assertEquals(600, VastUtils.selectMediaFile(app, ad).getBitrate());
	}

	private static MediaFile file(int delivery, String mimeType, int kbps, String apiFramework) {
		MediaFile file = new MediaFile();
		file.setDelivery(delivery);
		file.setType(mimeType);
		file.setBitrate(kbps);
		file.setApiFramework(apiFramework);
		file.setScalable(true);
		file.setWidth(640);
		file.setHeight(360);
		return file;
	}

	@Test
	public void verificationsSkipItemsThatAreNoElementAndImpressionsWithoutAnId() throws Exception {
		String verification = "<AdVerifications><Verification vendor=\"moat\"><ViewableImpression>a</ViewableImpression>"
				+ "<ViewableImpression id=\"pid\">b</ViewableImpression></Verification></AdVerifications>";
		// "" and "spring" are skipped as non-elements, and so is the impression without an id. The
		// "pid" one picks "123" from "x[MOAT]pid=123".
		assertEquals(Collections.singletonList("123"), new AdVerificationParser("moat", "")
				.parseVerifications(Arrays.asList("", "spring", verification), Collections.singletonList("x[MOAT]pid=123")));
	}

	@Test
	public void macrosWithAValueAreReplacedEncoded() {
		String url = "http://ads.example/e?code=[ERRORCODE]&t=[CONTENTPLAYHEAD]";
		Macros macros = new Macros();
		// Without values the URL stays as it is.
		assertEquals(url, macros.replaceMacros(url));
		macros.setErrorCode(403);
		macros.setContentPlayhead(3723004);
		// The copy keeps both values. 3723004 ms is 1 h 2 min 3 s 4 ms, so the playhead is
		// "01:02:03.004" with its colons encoded as %3A.
		assertEquals("http://ads.example/e?code=403&t=01%3A02%3A03.004", new Macros(macros).replaceMacros(url));
	}
}
