/*
 * Draws the overlay controls for a video ad and passes taps to a subclass that owns the player.
 * initViews inflates the layout and tags each button and the root view with a string, and one
 * onClick switches on those tags for every click. startPlayback must run before the timer can
 * start. It creates the Handler and a ProgressTimer that reposts itself every 100 ms to refresh
 * the progress bar and time labels, and that auto-hides the controls once the timeout passes
 * without a tap. pause and resume disable or enable the buttons and stop or restart that loop.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import com.garrotor.advert.R;
import com.garrotor.advert.Logger;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Base abstract class handling general video controls that are not tied to a specific player:
 * common buttons, progress, time labels and show/hide animations.
 */
abstract class VideoControlsView extends FrameLayout implements View.OnClickListener {

	private final static String TIME_FORMAT_MINUTES_SECONDS = "%02d:%02d";
	private final static String TIME_FORMAT_WITH_HOURS = "%02d:%02d:%02d";

	private TextView endTimeText, startTimeText;
	private ImageView playButton, closeButton, muteButton, infoButton;
	private ViewGroup topControls, bottomControls;
	private ProgressBar progressBar;
	private FrameLayout animationLayout;

	private ProgressTimer timer;
	private boolean controlsHidden = false;
	/**
	 * Mirrors whether the buttons are enabled, so pause and resume change them only on a real
	 * switch.
	 */
	private boolean buttonsEnabled = false;
	/**
	 * Set by startPlayback and the play/pause button; ProgressTimer auto-hides only while it is
	 * true.
	 */
	private boolean playing = false;
	/**
	 * Created in startPlayback on the calling thread's Looper; until then it is null, which makes
	 * startTimer do nothing.
	 */
	private Handler handler;

	public VideoControlsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	abstract boolean isPlaying();

	abstract boolean isMuted();

	abstract long getCurrentPosition();

	abstract long getDuration();

	private void initViews() {

		View v = inflate(getContext(), R.layout.verve_interstitial_video_ad_controls, null);
		addView(v);

		animationLayout = v.findViewById(R.id.animationLayout);

		topControls = v.findViewById(R.id.topControls);
		bottomControls = v.findViewById(R.id.bottomControls);

		playButton = v.findViewById(R.id.imageViewPlay);
		closeButton = v.findViewById(R.id.imageViewClose);
		infoButton = v.findViewById(R.id.imageViewInfo);
		muteButton = v.findViewById(R.id.imageViewMute);

		progressBar = v.findViewById(R.id.progressBar);

		startTimeText = v.findViewById(R.id.textViewStart);
		endTimeText = v.findViewById(R.id.textViewEnd);

		// Set buttons identifiers
		playButton.setTag("Play_Pause");
		closeButton.setTag("Close");
		infoButton.setTag("Info");
		muteButton.setTag("Mute_UnMute");

		// Tagging the root view makes a tap anywhere outside the buttons reach onClick as Wake.
		this.setTag("Wake");

		// Set listeners
		playButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		infoButton.setOnClickListener(this);
		muteButton.setOnClickListener(this);
		this.setOnClickListener(this);

		// Initialize progress
		progressBar.setProgress(0);
		// startPlayback sets the real duration again, so this is only a starting maximum.
		progressBar.setMax((int) getDuration());

		// mutate gives this bar its own drawable, so the white tint does not spread to other users
		// of the same resource.
		Drawable progressDrawable = progressBar.getProgressDrawable().mutate();
		progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		progressBar.setProgressDrawable(progressDrawable);
	}

	/**
	 * This is called when player starts playback
	 */
	public void startPlayback(long duration, long timeout, boolean isMuted) {
		handler = new Handler();
		timer = new ProgressTimer(this, handler, timeout);
		if (progressBar != null) {
			progressBar.setMax((int)duration);
		}
		showPauseIcon();
		playing = true;

		// A timeout of 0 starts with the controls hidden; any nonzero timeout starts them visible,
		// and ProgressTimer auto-hides only when the timeout is above 0.
		if (timeout != 0) {
			showControls();
		} else {
			hideControls();
		}

		if (isMuted) {
			showUnmuteIcon();
		} else {
			showMuteIcon();
		}

		// resume enables the buttons and posts the first timer tick.
		resume();
	}

	/**
	 * Disables the buttons and stops the progress timer
	 */
	public void pause() {
		if (buttonsEnabled) {
			setButtonsEnabled(false);
			buttonsEnabled = false;
		}

		// The timer is only flagged as paused; a tick already posted still runs once and then
		// stops reposting.
		stopTimer();
	}

	/**
	 * Enables the buttons and starts the progress timer
	 */
	public void resume() {
		if (!buttonsEnabled) {
			setButtonsEnabled(true);
			buttonsEnabled = true;
		}

		startTimer();
	}

	private void showControlsAnimated() {
		// The flag keeps the same show animation from starting twice.
		if (controlsHidden) {
			controlsHidden = false;
			showTopControls();
			showBottomControls();
		}
	}

	private void showControls() {
		controlsHidden = false;
		topControls.setVisibility(View.VISIBLE);
		bottomControls.setVisibility(View.VISIBLE);
	}

	private void hideControlsAnimated() {
		if (!controlsHidden) {
			controlsHidden = true;
			hideTopControls();
			hideBottomControls();
		}
	}

	/**
	 * Unlike the animated versions, this sets the flag and the visibility at once, so it works
	 * from any state.
	 */
	private void hideControls() {
		controlsHidden = true;
		topControls.setVisibility(View.INVISIBLE);
		bottomControls.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View view) {
		try {
			String tag = (String) view.getTag();

			// The first switch resets the auto-hide countdown for every tagged tap; the second
			// performs the button's action.
			switch (tag) {
				case "Wake":
					// Show/hide controls
					if (controlsHidden) {
						showControlsAnimated();
					} else {
						hideControlsAnimated();
					}
				// Wake has no break, so a wake tap also falls into the countdown reset below.
				case "Play_Pause":
				case "Close":
				case "Mute_UnMute":
				case "Info":
					// Reset the auto-hide countdown
					if (timer != null) {
						timer.markTick();
					}
					break;
			}

			switch (tag) {
				case "Play_Pause":
					// The choice follows the subclass's isPlaying, not the playing field, which is
					// then updated to match.
					if (isPlaying()) {
						playing = false;
						showPlayIcon();
						onPause();
						showPauseIndicator();
					} else {
						playing = true;
						showPauseIcon();
						onResume();
						showPlayIndicator();
					}
					break;
				case "Close":
					onCloseClicked();
					break;
				case "Mute_UnMute":
					// The icon shows the action the next tap will take: when muted, the mute icon
					// comes back and the player is unmuted.
					if (isMuted()) {
						showMuteIcon();
						onUnmute();
					} else {
						showUnmuteIcon();
						onMute();
					}
					break;
				case "Info":
					onInfoClicked();
					break;
			}
		} catch (ClassCastException e) {
			Logger.logWarning("VideoPlayerControlsView: onClick - Cannot cast tag.");
		}
	}

	abstract void onResume();

	abstract void onPause();

	abstract void onCloseClicked();

	abstract void onMute();

	abstract void onUnmute();

	abstract void onInfoClicked();

	private void showPlayIcon() {
		if (playButton != null) {
			playButton.setImageResource(R.drawable.vrv_video_control_play);
			playButton.setContentDescription(getResources().getString(R.string.videoAdPlay_description_play));
		} else {
			Logger.logWarning("setPlayButtonState: button reference null.");
		}
	}

	private void showPauseIcon() {
		if (playButton != null) {
			playButton.setImageResource(R.drawable.vrv_video_control_pause);
			playButton.setContentDescription(getResources().getString(R.string.videoAdPlay_description_pause));
		} else {
			Logger.logWarning("setPauseButtonState: button reference null.");
		}
	}

	void showMuteIcon() {
		if (muteButton != null) {
			muteButton.setImageResource(R.drawable.vrv_video_control_mute);
			muteButton.setContentDescription(getResources().getString(R.string.videoAdMute_description_mute));
		} else {
			Logger.logWarning("setMuteButtonState: button reference null.");
		}
	}

	void showUnmuteIcon() {
		if (muteButton != null) {
			muteButton.setImageResource(R.drawable.vrv_video_control_unmute);
			muteButton.setContentDescription(getResources().getString(R.string.videoAdMute_description_unmute));
		} else {
			Logger.logWarning("setMuteButtonState: button reference null.");
		}
	}

	/**
	 * The info button is left out, so it stays enabled while paused.
	 */
	private void setButtonsEnabled(boolean isEnabled) {
		if (playButton != null) {
			playButton.setEnabled(isEnabled);
		}
		if (closeButton != null) {
			closeButton.setEnabled(isEnabled);
		}
		if (muteButton != null) {
			muteButton.setEnabled(isEnabled);
		}
	}

	void startTimer() {
		// resumeTimer must clear the paused flag before posting, or the first run would not repost
		// itself.
		if (handler != null && timer != null) {
			timer.resumeTimer();
			handler.post(timer);
		}
	}

	void stopTimer() {
		if (timer != null) {
			timer.pauseTimer();
		}
	}

	private void updateProgress(int progress) {
		if (progressBar != null) {
			progressBar.setProgress(progress);
		}
	}

	private void updateTimeLabels() {
		long currentPos = getCurrentPosition();
		if (startTimeText != null) {
			startTimeText.setText(formatTime(currentPos, false));
		}
		if (endTimeText != null) {
			// The end label counts down, showing the duration minus the current position with a
			// leading minus sign.
			endTimeText.setText(formatTime(getDuration() - currentPos, true));
		}
	}

	/**
	 * Example: 3,725,000 ms gives 1 hour, 2 minutes and 5 seconds, printed as 01:02:05; 125,000 ms
	 * has no hours and prints as 02:05. Hours wrap at 24.
	 */
	private String formatTime(long position, boolean remained) {
		long totalSeconds = position / 1000;
		int seconds = (int) totalSeconds % 60;
		int minutes = (int) ((position / (60 * 1000)) % 60);
		int hours = (int) ((position / (60 * 60 * 1000)) % 24);
		if (hours > 0) {
			return String.format(Locale.ENGLISH, remained ? ("- " + TIME_FORMAT_WITH_HOURS) : TIME_FORMAT_WITH_HOURS, hours, minutes, seconds);
		} else {
			return String.format(Locale.ENGLISH, remained ? "- " + TIME_FORMAT_MINUTES_SECONDS : TIME_FORMAT_MINUTES_SECONDS, minutes, seconds);
		}
	}

	private void showPlayIndicator() {
		showIndicator(R.drawable.vrv_player_indicator_play);
	}

	private void showPauseIndicator() {
		showIndicator(R.drawable.vrv_player_indicator_pause);
	}

	private void showIndicator(@DrawableRes int drawable) {
		ImageView indicator = new ImageView(getContext());
		indicator.setImageResource(drawable);
		// Only one indicator shows at a time; any previous one is dropped before the new one is
		// added.
		animationLayout.removeAllViews();
		animationLayout.addView(indicator, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			animateIndicatorTransition();
		} else {
			fadeOutView(indicator);
		}

		// On KitKat and later, the transition started above captures this visibility change and
		// animates it as a fade out, so the order of these calls matters.
		indicator.setVisibility(View.INVISIBLE);
	}

	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void animateIndicatorTransition() {
		TransitionSet t = new TransitionSet()
				.addTransition(new Fade(Fade.OUT))
				.setInterpolator(new LinearOutSlowInInterpolator())
				.setDuration(300);
		// Only a fade, lasting 300 ms, so the indicator disappears without sliding.
		TransitionManager.beginDelayedTransition(animationLayout, t);
	}

	private void fadeOutView(ImageView indicator) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(300);
		alphaAnimation.setInterpolator(new LinearInterpolator());
		indicator.setAnimation(alphaAnimation);
		indicator.animate();
	}

	private void hideTopControls() {
		if (topControls != null) {
			hideGroup(topControls, Gravity.TOP);
		}
	}

	private void showTopControls() {
		if (topControls != null) {
			showGroup(topControls, Gravity.TOP);
		}
	}

	private void hideBottomControls() {
		if (bottomControls != null) {
			hideGroup(bottomControls, Gravity.BOTTOM);
		}
	}

	private void showBottomControls() {
		if (bottomControls != null) {
			showGroup(bottomControls, Gravity.BOTTOM);
		}
	}

	private void hideGroup(ViewGroup vg, int direction) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			TransitionSet t = new TransitionSet();
			t.addTransition(new Fade(Fade.OUT))
					.setInterpolator(new LinearOutSlowInInterpolator())
					.setDuration(300);
			// Slide needs Lollipop, so on KitKat alone the group only fades.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				t.addTransition(new Slide(direction));
			}
			TransitionManager.beginDelayedTransition(vg, t);
		} else {
			animateGroup(vg, false, direction == Gravity.TOP);
		}
		// Set after the transition begins so that the change is animated; on older versions
		// animateGroup supplies the motion.
		vg.setVisibility(View.INVISIBLE);
	}

	private void showGroup(ViewGroup vg, int direction) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			TransitionSet t = new TransitionSet();
			t.addTransition(new Fade(Fade.IN))
					.setInterpolator(new LinearOutSlowInInterpolator())
					.setDuration(300);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				t.addTransition(new Slide(direction));
			}
			TransitionManager.beginDelayedTransition(vg, t);
		} else {
			animateGroup(vg, true, direction == Gravity.TOP);
		}
		vg.setVisibility(View.VISIBLE);
	}

	private void animateGroup(ViewGroup vg, boolean showing, boolean isTop) {
		AnimationSet set = new AnimationSet(true);

		float alphaFrom = showing ? 0f : 1f;
		float alphaTo = showing ? 1f : 0f;
		AlphaAnimation alpha = new AlphaAnimation(alphaFrom, alphaTo);
		// Keeps the end alpha after the animation, so a hidden group stays transparent.
		alpha.setFillAfter(true);

		float yFrom = 0f;
		float yTo = 0f;
		// Offsets are fractions of the group's own height: the top group moves one full height
		// upward, and the bottom group moves a tenth of its height downward.
		if (isTop) {
			yFrom = showing ? -1f : 0f;
			yTo = showing ? 0f : -1f;
		} else {
			yFrom = showing ? 0.1f : 0f;
			yTo = showing ? 0f : 0.1f;
		}
		TranslateAnimation translate = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0f,
				TranslateAnimation.RELATIVE_TO_SELF, yFrom, TranslateAnimation.RELATIVE_TO_SELF, yTo);

		set.addAnimation(alpha);
		set.addAnimation(translate);
		set.setDuration(300);
		set.setInterpolator(new LinearInterpolator());
		vg.startAnimation(set);
	}

	/**
	 * Runs on the view's Handler and holds both the view and the handler weakly, so once the view
	 * is gone the loop stops instead of keeping the view alive.
	 */
	private final static class ProgressTimer implements Runnable {
		private long duration;
		private WeakReference<Handler> handlerRef;
		private WeakReference<VideoControlsView> viewRef;
		private long lastTickMillis;
		private boolean paused = false;

		ProgressTimer(VideoControlsView view, Handler handler, long timeout) {
			this.viewRef = new WeakReference<>(view);
			this.handlerRef = new WeakReference<>(handler);
			this.lastTickMillis = System.currentTimeMillis();
			// duration holds the auto-hide timeout in milliseconds, not the video length.
			this.duration = timeout;
		}

		void pauseTimer() {
			this.paused = true;
		}

		/**
		 * Called on every tap to restart the auto-hide countdown.
		 */
		void markTick() {
			this.lastTickMillis = System.currentTimeMillis();
		}

		void resumeTimer() {
			this.paused = false;
		}

		@Override
		public void run() {
			VideoControlsView view = viewRef.get();
			boolean autoHideEnabled = duration > 0;
			if (view != null && view.playing && autoHideEnabled) {
				// Example: with a timeout of 3000 and the last tap at 10,000 ms, the controls hide
				// at the first tick after 13,000 ms, and only while the player reports playing.
				if (lastTickMillis + duration < System.currentTimeMillis() && view.isPlaying()) {
					view.hideControlsAnimated();
				}
			}
			if (view != null) {
				view.updateProgress((int)view.getCurrentPosition());
				view.updateTimeLabels();
				// Progress and labels refresh once more even when paused; the loop repeats every
				// 100 ms only while not paused and while the handler is still reachable.
				if (!paused && handlerRef.get() != null) {
					handlerRef.get().postDelayed(this, 100);
				}
			}
		}
	}
}
