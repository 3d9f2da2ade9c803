/*
 * Loads and shows a full-screen VAST video ad from an Activity context. requestAd runs an SDK
 * state check on a BackgroundTask, and on the result it picks a partner keyword, starts SDK
 * initialization with that keyword when needed, and calls loadAd, which asks VastUtils for an ad
 * through a WeakAdCallback. A loaded ad stays in the ad field until display starts one of two
 * player activities and clears the field. Load outcomes go to the static
 * SHARED_INTERSTITIAL_LISTENER, so all instances share one listener and the last setter wins.
 */
package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.config.PlayerSettings;
import com.garrotor.advert.settings.AdSdkRegistry;
import com.garrotor.advert.vast.AdLoadListener;
import com.garrotor.advert.vast.InterstitialVideoAdActivity;
import com.garrotor.advert.vast.InterstitialVideoAdActivityTr;
import com.garrotor.advert.vast.VastUtils;
import com.garrotor.advert.vast.VideoAd;
import com.garrotor.advert.vast.VideoAdListener;
import com.garrotor.advert.vast.VideoAdRequest;
import com.garrotor.advert.vast.WeakHolder;

public final class InterstitialVideoAd extends BaseAd<VideoAd> {

	private String adKeyword;

	/**
	 * Holds the callback strongly while it is passed to VastUtils; each loadAd replaces it.
	 */
	private WeakAdCallback currentCallback;
	/**
	 * Null means unset: display then takes autoplay from the player settings, and
	 * allowAudioOnStart is passed to VastUtils as it is.
	 */
	private Boolean allowAutoPlay;
	private Boolean allowAudioOnStart;
	private boolean sandboxMode;

	/**
	 * Static, so setting it through one instance changes it for every instance, and destroy on any
	 * instance clears it.
	 */
	public static InterstitialVideoAdListener SHARED_INTERSTITIAL_LISTENER;

	/**
	 * Create a new instance of Video Interstitial Ad.
	 * @param context Context, must be {@link android.app.Activity} instance.
	 */
	public InterstitialVideoAd(Context context) {
		super(context);

		// Throws IllegalArgumentException for a non-Activity context; auto-initialization later
		// casts the context to Activity.
		checkActivityContext(context);

		// Seeds adKeyword from the stored keyword when one exists; setAdKeyword can replace it
		// later.
		String partnerKeyword = ServiceUtils.getPartnerKeyword(context);
		if (!TextUtils.isEmpty(partnerKeyword)) {
			this.adKeyword = partnerKeyword;
		}
	}

	private void checkActivityContext(Context context) {
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException("Context must be Activity!");
		}
	}

	/**
	 * Loads next interstitial video ad with set keyword.
	 *
	 * @param request VideoAdRequest passed to the ad request.
	 */
	public void requestAd(VideoAdRequest request) {
		requestAdInternal(request, false);
	}

	/**
	 * Loads next interstitial video ad.
	 */
	public void requestAd() {
		requestAdInternal(new VideoAdRequest(), false);
	}

	private void requestAdInternal(@NonNull final VideoAdRequest request, final boolean autoInitRequested) {
		BackgroundTask task = new BackgroundTask();
		task.execute(new BackgroundTask.TaskCallback() {
			@Nullable
			@Override
			public Object computeResult() {
				return checkSdkState();
			}

			@Override
			public void onResult(@Nullable Object result) {
				onSdkState((Boolean) result);
			}

			public Boolean checkSdkState() {
				boolean isInitialized = VerveAdSDK.isInitialized(context);
				boolean isOn = VerveAdSDK.isOn(context);

				// True only when the SDK is initialized yet switched off; an uninitialized SDK
				// counts as not off, so auto-initialization can still run.
				return isInitialized && !isOn;
			}

			public void onSdkState(@Nullable Boolean isSdkOff) {
				// A null result is treated as not off.
				boolean isFuncNotAvail = isSdkOff != null && isSdkOff;
				if (isFuncNotAvail) {
					Logger.e(context.getString(R.string.error_functionality_not_available_sdk_off));

					if (SHARED_INTERSTITIAL_LISTENER != null) {
						// The same failure code 3 is also reported for an invalid context and for
						// a disabled video interstitial feature.
						SHARED_INTERSTITIAL_LISTENER.onAdFailed(3);
					}

					return;
				}

				if (!hasValidContext(context)) {
					if (SHARED_INTERSTITIAL_LISTENER != null) {
						SHARED_INTERSTITIAL_LISTENER.onAdFailed(3);
					}
					return;
				}

				final String preLoadedKeyword = ServiceUtils.getPartnerKeyword(context);
				String requestKeyword = request.getPartnerKeyword();
				// Keyword precedence: with an empty request keyword and adKeyword "abc", "abc" is
				// used; if both are empty, the stored keyword is used, which may still be empty.
				if (TextUtils.isEmpty(requestKeyword)) {
					requestKeyword = adKeyword;
				}
				if (TextUtils.isEmpty(requestKeyword)) {
					requestKeyword = preLoadedKeyword;
				}
				final String keyword = requestKeyword;

				boolean waitInitialization = false;
				try {
					// An exception here is taken to mean the SDK is not initialized yet.
					VerveAdSDK.instance(); // will throw an exception if not initialized
				} catch (Exception e) {
					// try auto-init
					if (!TextUtils.isEmpty(keyword)) {
						Log.w("VerveAdSDK", "InterstitialVideoAd - performing auto initialization...");
						// The load is deferred to the initialization listener, and
						// waitInitialization stops the immediate load below from also running.
						VerveAdSDK.initialize(((Activity)getContext()).getApplication(), keyword, 1,
							new VerveAdSDK.InitializationListener() {
							@Override
							public void onInitialized(VerveAdSDK instance) {
								loadAd(request, keyword, autoInitRequested);
							}
						});
						waitInitialization = true;
					} else {
						Log.w("VerveAdSDK", "InterstitialVideoAd - cannot perform auto initialization, no partner keyword is provided!");
					}
				}

				if (!waitInitialization) {
					// Stores the keyword globally only when none was stored before, so the first
					// keyword used is kept.
					if (TextUtils.isEmpty(preLoadedKeyword) && !TextUtils.isEmpty(keyword)) {
						setGlobalKeyword(keyword); // set keyword for the SDK the first time
						Log.w("VerveAdSDK", "InterstitialVideoAd - \"" + keyword +
								"\" is used as the global Partner Keyword.");
					}

					loadAd(request, keyword, autoInitRequested);
				}
			}
		});
	}

	private void loadAd(@NonNull VideoAdRequest request, @NonNull String keyword, boolean autoInitRequested) {
		if (VerveAdSDK.getConfiguration(context).getVideoInterstitial().isVideoInterstitial()) {
			// A case-insensitive match of the keyword sets the sandbox flag that display passes to
			// the player activity.
			sandboxMode = "adsdkexample".equalsIgnoreCase(keyword);
			request.setPartnerKeyword(keyword);
			// A new callback is made for each load; callbacks from earlier loads still reach this
			// object while reference.get() returns it.
			currentCallback = new WeakAdCallback(this);

			VastUtils.requestVastAd(context, request, allowAutoPlay, allowAudioOnStart, currentCallback);
		} else {
			if (SHARED_INTERSTITIAL_LISTENER != null) {
				SHARED_INTERSTITIAL_LISTENER.onAdFailed(3);
			}
			Logger.e(context.getString(R.string.error_feature_not_supported, context.getString(R.string.video_interstitial)));
		}
	}

	private void setGlobalKeyword(@Nullable String keyword) {
		if (!TextUtils.isEmpty(keyword)) {
			AdSdkRegistry adSdkRegistry = VerveAdSDK.getRegistry(getContext());
			if (adSdkRegistry != null) {
				adSdkRegistry.createSupportSettings(context).edit(context).setPartnerKeyword(keyword).apply();
			}
		}
	}

	/**
	 * Sets Video Interstitial listener which gives callback to the current ad object.
	 * @param interstitialVideoAdListener Listener to set.
	 */
	public void setInterstitialVideoAdListener(InterstitialVideoAdListener interstitialVideoAdListener) {
		SHARED_INTERSTITIAL_LISTENER = interstitialVideoAdListener;
	}

	/**
	 * Displays the current Video Interstitial Ad.
	 */
	public void display() {
		if (isAdReady()) {
			Intent intent;
			PlayerSettings playerSettings = VerveAdSDK.getConfiguration(context).getPlayerSettings();
			// An unset autoplay flag is filled from the player settings and kept in the field, so
			// later displays reuse that value.
			if (allowAutoPlay == null) {
				allowAutoPlay = playerSettings.isAutoPlay();
			}
			if (allowAutoPlay) {
				intent = InterstitialVideoAdActivityTr.createIntent(context, ad, sandboxMode);
			} else {
				intent = InterstitialVideoAdActivity.createIntent(context, ad, sandboxMode);
			}
			context.startActivity(intent);
			// Cleared so each loaded ad is shown once; isAdReady stays false until the next ad
			// arrives.
			ad = null;
		} else {
			Logger.d("Video Interstitial Ad is not ready and cannot be displayed at the moment.");
		}
	}

	// ------------------------------------------------------
	// callback methods
	// ------------------------------------------------------

	private void onAdReceived(VideoAd videoAd) {
		this.ad = videoAd;

		if (SHARED_INTERSTITIAL_LISTENER != null) {
			SHARED_INTERSTITIAL_LISTENER.onAdReady();
		}
	}

	private void notifyAdFailed(int errorCode) {
		this.ad = null;

		if (SHARED_INTERSTITIAL_LISTENER != null) {
			// Error code 0 is reported as no ad returned; every other code goes to onAdFailed.
			if (errorCode == 0) {
				SHARED_INTERSTITIAL_LISTENER.onNoAdReturned();
			} else {
				SHARED_INTERSTITIAL_LISTENER.onAdFailed(errorCode);
			}
		}
	}

	/**
	 * Returns true is an ad is ready for display.
	 */
	public boolean isAdReady() {
		return ad != null;
	}

	/**
	 * Returns context the object was created with.
	 */
	public Context getContext() {
		return context;
	}

	/**
	 * Sets keyword string.
	 * @param adKeyword keyword used for interstitial video ad.
	 */
	public void setAdKeyword(String adKeyword) {
		this.adKeyword = adKeyword;
	}

	/**
	 * Sets auto play of the video.
	 * @param flag whether the video may start playing automatically.
	 */
	public void setAllowAutoPlay(boolean flag) {
		allowAutoPlay = flag;
	}

	/**
	 * Starts video with audio on.
	 * @param flag if set true audio is turned on at the start of the video.
	 */
	public void setAllowAudioOnStart(boolean flag) {
		allowAudioOnStart = flag;
	}

	/**
	 * Clears only the shared listener; a loaded ad stays in the ad field.
	 */
	public void destroy() {
		SHARED_INTERSTITIAL_LISTENER = null;
	}

	public interface InterstitialVideoAdListener extends OnLeaveApplicationListener, VideoAdListener {
	}

	/**
	 * Forwards load results to the ad object only while reference.get() returns it; otherwise the
	 * results are dropped.
	 */
	private static class WeakAdCallback extends WeakHolder<InterstitialVideoAd> implements AdLoadListener {
		WeakAdCallback(InterstitialVideoAd object) {
			super(object);
		}

		@Override
		public void onAdLoaded(VideoAd videoAd) {
			InterstitialVideoAd target = reference.get();
			if (target != null) {
				target.onAdReceived(videoAd);
			}
		}

		@Override
		public void onErrorCode(int error) {
			InterstitialVideoAd target = reference.get();
			if (target != null) {
				target.notifyAdFailed(error);
			}
		}
	};
}
