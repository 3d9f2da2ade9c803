package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.garrotor.advert.internal.AdvertUtils;

/**
 * A full-screen display ad: requests an ad for its keyword and shows the loaded markup in
 * {@link InterstitialAdActivity}. Each loaded ad is shown once.
 */
public class InterstitialAd extends BaseAd<String> {

	private String adKeyword;
	private FullscreenAdSize adSize;
	private InterstitialAdListener listener;
	private OnLeaveApplicationListener onLeaveAppListener;
	private DisplayAdTask pendingRequest;

	public InterstitialAd(Context context) {
		super(context);
	}

	/**
	 * Requests an ad for the interstitial size (without one, the size of this device).
	 */
	public void requestAd(AdRequest request) {
		// Only the newest request delivers. An older one still in flight is cancelled, so its
		// result cannot overwrite a newer ad.
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		// An explicit size wins; otherwise the device decides.
		FullscreenAdSize size = adSize != null ? adSize : AdvertUtils.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;
		request.setAdUnit(size == FullscreenAdSize.TABLET ? VerveRequest.ADTYPE_TINTER : VerveRequest.ADTYPE_INTER);
		pendingRequest = new DisplayAdTask(context, request, adKeyword) {
			@Override
			void onMarkup(String markup) {
				// New markup replaces an ad that was loaded but not yet shown.
				ad = markup;
				if (listener != null) {
					listener.onAdReady();
				}
			}

			@Override
			void onNoAd() {
				if (listener != null) {
					listener.onNoAdReturned();
				}
			}

			@Override
			void onAdError(AdError error) {
				if (listener != null) {
					listener.onAdFailed(error);
				}
			}
		};
		pendingRequest.execute();
	}

	public boolean isAdReady() {
		return ad != null;
	}

	/**
	 * Shows the loaded ad full screen; the listener is told when it closes.
	 */
	public void display() {
		if (!isAdReady()) {
			Logger.d("Interstitial Ad is not ready and cannot be displayed at the moment.");
			return;
		}
		// Events arrive on the main looper. The listeners are read when each event comes, so after
		// cleanUp nothing is told.
		ResultReceiver events = new ResultReceiver(new Handler(Looper.getMainLooper())) {
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (resultCode == InterstitialAdActivity.CLOSED && listener != null) {
					listener.onAdClosed();
				} else if (resultCode == InterstitialAdActivity.LEFT_APPLICATION && onLeaveAppListener != null) {
					onLeaveAppListener.onLeaveApplication();
				}
			}
		};
		Intent intent = InterstitialAdActivity.createIntent(context, ad, events);
		// Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		// Cleared after starting, so each ad shows once and isAdReady stays false until the next
		// load.
		ad = null;
	}

	/**
	 * Drops the pending request, the loaded ad and the listeners.
	 */
	public void cleanUp() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
		ad = null;
		listener = null;
		onLeaveAppListener = null;
	}

	public Context getContext() {
		return context;
	}

	public void setAdKeyword(String adKeyword) {
		this.adKeyword = adKeyword;
	}

	public void setInterstitialAdSize(FullscreenAdSize adSize) {
		this.adSize = adSize;
	}

	public void setInterstitialAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
		this.onLeaveAppListener = onLeaveAppListener;
	}
}
