/*
 * Serves a Google Mobile Ads custom-event interstitial request with the SDK's InterstitialAd.
 * requestInterstitialAd checks that the SDK is on and that a partner keyword resolves, records the
 * request, picks a tablet or phone fullscreen size and starts the load. showInterstitial later
 * displays the ad, but only once the ad reports that it is ready. Ready, failure, close and
 * leave-app callbacks are forwarded to the stored CustomEventInterstitialListener. Closing tears
 * the ad down through destroy(), and callbacks after that are ignored.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.reporting.MediationRequestTracker;
import com.garrotor.advert.Logger;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.AdvertisingIdProvider;

/**
 * Adapter for DFP Interstitial
 */
@Keep
public class VWDFPCustomEventInterstitial_Android extends VerveDFPCustomEvent implements CustomEventInterstitial, InterstitialAdListener, OnLeaveApplicationListener {

	public static final String TAG = "VWDFPCustomEventInterstitial_Android";

	private CustomEventInterstitialListener eventListener;
	/**
	 * Created per request and cleaned up and nulled by destroy(), so showInterstitial does nothing
	 * after a close.
	 */
	private InterstitialAd interstitialAd;

	@Override
	public void requestInterstitialAd(Context context,
									  CustomEventInterstitialListener eventListener,
									  String rawKeyword,
									  MediationAdRequest mediationAdRequest,
									  Bundle bundle) {
		// Registration runs before the checks, so failed requests are registered too.
		AdapterRegistry.register(context, getClass());

		if (!VerveAdSDK.isOn(context)) {
			Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));

			if (eventListener != null) {
				eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
			return;
		}

		// Unlike the banner, no activity validation is done here; the extras and keyword are
		// resolved straight away.
		DFPExtras extras = getAndValidateExtras(context, TAG, !TextUtils.isEmpty(rawKeyword), bundle);
		String keyword = getAndValidatePartnerKeyword(context, TAG, rawKeyword, extras);

		if (TextUtils.isEmpty(keyword)) {
			Logger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));

			if (eventListener != null) {
				eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
			return;
		}

		Logger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, keyword));

		String tag = VWDFPCustomEventInterstitial_Android.class.getSimpleName();
		if (TextUtils.isEmpty(rawKeyword)) {
			rawKeyword = "N/A";
		}
		// The size field is "N/A" because a fullscreen ad has no slot size.
		MediationRequestTracker.getInstance().trackMediationRequest(context, rawKeyword, "N/A", tag, "N/A");

		// The device type alone picks the size; the request itself carries no size for an
		// interstitial.
		FullscreenAdSize fullscreenAdSize = AdvertUtils.isTablet(context) ? FullscreenAdSize.TABLET : FullscreenAdSize.PHONE;

		// The listener is stored before the ad is created, so callbacks from the load can reach
		// it.
		this.eventListener = eventListener;

		interstitialAd = new InterstitialAd(context);
		interstitialAd.setAdKeyword(keyword);
		interstitialAd.setInterstitialAdSize(fullscreenAdSize);
		interstitialAd.setInterstitialAdListener(this);
		interstitialAd.setOnLeaveAppListener(this);

		// Loading is asynchronous; onAdReady, onAdFailed or onNoAdReturned reports the outcome.
		interstitialAd.requestAd(extras.createAdRequest());
	}

	@Override
	public void showInterstitial() {
		// Calling this before onAdReady, or after destroy(), neither shows the ad nor fires
		// onAdOpened.
		if (interstitialAd != null && interstitialAd.isAdReady()) {
			interstitialAd.display();

			if (eventListener != null) {
				if (interstitialAd.getContext() != null) {
					Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdShow, TAG));
				}
				// onAdOpened fires right after display() returns, not from an SDK callback.
				eventListener.onAdOpened();
			}
		}
	}

	@Override
	public void onDestroy() {
		destroy();
	}

	/**
	 * Cleans up the ad and clears both fields; after this, every callback finds a null listener
	 * and does nothing.
	 */
	public void destroy() {
		Logger.debug(TAG + ": destroy interstitial ad");

		if (interstitialAd != null) {
			interstitialAd.cleanUp();
			interstitialAd = null;
		}
		eventListener = null;
	}

	@Override
	public void onPause() {
		Logger.debug(TAG + ": interstitial onPauseInternal()");
	}

	@Override
	public void onResume() {
		Logger.debug(TAG + ": interstitial onResumeInternal()");
	}

	@Override
	public void onAdReady() {
		// Context lookups are guarded separately so that the listener is told even when logging is
		// impossible.
		if (eventListener != null) {
			if (interstitialAd != null && interstitialAd.getContext() != null) {
				Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
			}
			eventListener.onAdLoaded();
		}
	}

	@Override
	public void onAdFailed(AdError error) {
		if (eventListener != null) {
			if (interstitialAd != null && interstitialAd.getContext() != null) {
				Logger.info(interstitialAd.getContext().getString(R.string.error_dfp_interstitialAdError, TAG, error.getCause().getMessage()));
			}
			// The SDK error is converted to a mediation code; a missing fill gets NO_FILL in
			// onNoAdReturned instead.
			eventListener.onAdFailedToLoad(AdvertisingIdProvider.toErrorCode(error));
		}
	}

	@Override
	public void onNoAdReturned() {
		if (eventListener != null) {
			if (interstitialAd != null && interstitialAd.getContext() != null) {
				Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialNoAdReturned, TAG));
			}
			eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
		}
	}

	@Override
	public void onAdClosed() {
		if (eventListener != null) {
			if (interstitialAd != null && interstitialAd.getContext() != null) {
				Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdClosed, TAG));
			}
			eventListener.onAdClosed();
		}
		// Every close ends the ad's lifecycle, so a new request is needed before the next show.
		destroy();
	}

	@Override
	public void onLeaveApplication() {
		if (eventListener != null) {
			if (interstitialAd != null && interstitialAd.getContext() != null) {
				Logger.info(interstitialAd.getContext().getString(R.string.info_dfp_interstitialAdApplicationLeave, TAG));
			}
			eventListener.onAdLeftApplication();
		}
	}
}
