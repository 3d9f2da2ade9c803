package com.garrotor.advert.vast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.garrotor.advert.InterstitialVideoAd;

/**
 * Plays a video interstitial full screen in a {@link VideoAdView}, reporting to the
 * interstitials' shared listener. The ad closes when the video ends or fails, or on back or the
 * close button.
 */
public class InterstitialVideoAdActivity extends Activity implements VastEventHandler.VideoStartListener {

    private static final String EXTRA_AD = "com.garrotor.advert.vast.AD";
    private static final String EXTRA_SANDBOX = "com.garrotor.advert.vast.SANDBOX";

    private VideoAdView videoAdView;
    private boolean wasPlaying;

    /**
     * @param sandboxMode whether the ad is shown for the test keyword
     */
    public static Intent createIntent(Context context, VideoAd ad, boolean sandboxMode) {
        return createIntent(context, InterstitialVideoAdActivity.class, ad, sandboxMode);
    }

    static Intent createIntent(Context context, Class<? extends InterstitialVideoAdActivity> activity, VideoAd ad, boolean sandboxMode) {
        // Both extras are always set here. onCreate reads the ad without a null check, so an
        // intent not built by createIntent fails.
        return new Intent(context, activity).putExtra(EXTRA_AD, ad).putExtra(EXTRA_SANDBOX, sandboxMode);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps before the activity has any views, since attachBaseContext runs before onCreate.
        super.attachBaseContext(AudioContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoAd ad = getIntent().getParcelableExtra(EXTRA_AD);
        videoAdView = new VideoAdView(this);
        setContentView(videoAdView);
        videoAdView.setAllowAutoPlay(ad.isAllowAutoPlay());
        videoAdView.setAllowAudioOnStart(ad.isAllowAudioOnStart());
        // A static listener shared by all video interstitials, so only one interstitial at a time
        // gets consistent callbacks.
        videoAdView.setVideoAdListener(InterstitialVideoAd.SHARED_INTERSTITIAL_LISTENER);
        videoAdView.setOnLeaveAppListener(InterstitialVideoAd.SHARED_INTERSTITIAL_LISTENER);
        videoAdView.startAd(ad, getIntent().getBooleanExtra(EXTRA_SANDBOX, false), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records the state before pausing, so onResume restarts playback only if it was playing.
        wasPlaying = videoAdView.isPlaying();
        videoAdView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes at the position where the video was paused.
        videoAdView.resume(videoAdView.getCurrentPosition(), wasPlaying);
    }

    @Override
    protected void onDestroy() {
        // Releases the view before the activity itself is torn down.
        videoAdView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The view only observes the key event. It is still dispatched normally, so back still
        // reaches onBackPressed.
        videoAdView.onKeyEventPassed(event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * Tells the view (which reports the close, or the failed video) and finishes, once: a failed
     * video ends the ad and its player's stop presses back again.
     */
    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        videoAdView.onBackPressed();
        finish();
    }

    @Override
    public void onVideoStartSuccess() {
    }

    @Override
    public void onAdFinished() {
        // Goes through onBackPressed, so the end of the ad and a back press share one close path,
        // and the isFinishing guard stops a second report.
        onBackPressed();
    }
}
