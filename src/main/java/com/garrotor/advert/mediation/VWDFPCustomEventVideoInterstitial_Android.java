/*
 * Serves a Google Mobile Ads custom-event interstitial request with the SDK's InterstitialVideoAd.
 * requestInterstitialAd checks that the SDK is on and that a partner keyword resolves, records the
 * request, applies any audio and autoplay options from the extras and sends a video request built
 * from them. showInterstitial displays the ad only once it is ready. Ready, failure, video error,
 * close and leave-app callbacks are forwarded to the stored CustomEventInterstitialListener, and
 * closing the ad calls destroy().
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
import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.reporting.MediationRequestTracker;
import com.garrotor.advert.Logger;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.vast.VideoAdRequest;

/**
 * Adapter for DFP Interstitial Video
 */
@Keep
public class VWDFPCustomEventVideoInterstitial_Android extends VerveDFPCustomEvent implements CustomEventInterstitial, InterstitialVideoAd.InterstitialVideoAdListener {

	public static final String TAG = "VWDFPCustomEventVideoInterstitial_Android";

	private CustomEventInterstitialListener eventListener;
	/**
	 * Created per request; destroy() tears it down but does not clear this field.
	 */
	private InterstitialVideoAd interstitialVideoAd;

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

		String tag = VWDFPCustomEventVideoInterstitial_Android.class.getSimpleName();
		if (TextUtils.isEmpty(rawKeyword)) {
			rawKeyword = "N/A";
		}
		// Video requests carry no slot size, so the tracker gets "N/A".
		MediationRequestTracker.getInstance().trackMediationRequest(context, rawKeyword, "N/A", tag, "N/A");

		// The listener is stored before the ad exists, so no load callback can arrive while it is
		// still unset.
		this.eventListener = eventListener;

		interstitialVideoAd = new InterstitialVideoAd(context);
		// The listener is set first, so it is in place before any keyword or option calls.
		interstitialVideoAd.setInterstitialVideoAdListener(this);
		interstitialVideoAd.setAdKeyword(keyword);
		// Each option is applied only when the extras carry it; a null value leaves the ad's own
		// default in place.
		if (extras.getAudioOnStart() != null) {
			interstitialVideoAd.setAllowAudioOnStart(extras.getAudioOnStart());
		}
		if (extras.getAllowVideoAutoPlay() != null) {
			interstitialVideoAd.setAllowAutoPlay(extras.getAllowVideoAutoPlay());
		}

		// The request comes from createVideoRequest, unlike the display interstitial, which uses
		// createAdRequest.
		VideoAdRequest videoRequest = extras.createVideoRequest();
		interstitialVideoAd.requestAd(videoRequest);
	}

	@Override
	public void showInterstitial() {
		// Calling this before onAdReady does nothing; no onAdOpened is sent.
		if (interstitialVideoAd != null && interstitialVideoAd.isAdReady()) {
			interstitialVideoAd.display();
			if (eventListener != null) {
				eventListener.onAdOpened();
			}
		}
	}

	@Override
	public void onDestroy() {
		destroy();
	}

	public void destroy() {
		Logger.debug(TAG + ": destroy interstitial ad");

		// The listener is cleared before the ad is destroyed, so any callback fired during
		// teardown finds it null and is dropped.
		eventListener = null;
		if (interstitialVideoAd != null) {
			interstitialVideoAd.destroy();
		}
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
		if (eventListener != null) {
			if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
				Logger.info(interstitialVideoAd.getContext().getString(R.string.info_dfp_interstitialAdLoaded, TAG));
			}
			eventListener.onAdLoaded();
		}
	}

	@Override
	public void onAdFailed(int error) {
		if (eventListener != null) {
			if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
				Logger.info(interstitialVideoAd.getContext().getString(R.string.error_dfp_interstitialAdError, TAG, "Error code: " + error));
			}
			eventListener.onAdFailedToLoad(AdvertUtils.toErrorCode(error));
		}
	}

	@Override
	public void onVideoError() {
		if (eventListener != null) {
			if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
				Logger.info(interstitialVideoAd.getContext().getString(R.string.error_dfp_interstitialAdError, TAG, "Error: video display error"));
			}
			eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
		}
	}

	@Override
	public void onNoAdReturned() {
		if (eventListener != null) {
			if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
				Logger.info(interstitialVideoAd.getContext().getString(R.string.info_dfp_interstitialNoAdReturned, TAG));
			}
			// No fill is reported with the NO_FILL code rather than converted.
			eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
		}
	}

	@Override
	public void onAdClosed() {
		if (eventListener != null) {
			if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
				Logger.info(interstitialVideoAd.getContext().getString(R.string.info_dfp_interstitialAdClosed, TAG));
			}
			eventListener.onAdClosed();
		}
		// Every close destroys the ad, after which callbacks find a null listener.
		destroy();
	}

	@Override
	public void onLeaveApplication() {
		if (eventListener != null) {
			if (interstitialVideoAd != null && interstitialVideoAd.getContext() != null) {
				Logger.info(interstitialVideoAd.getContext().getString(R.string.info_dfp_interstitialAdApplicationLeave, TAG));
			}
			// The leave event is forwarded even without a context; only logging depends on it.
			eventListener.onAdLeftApplication();
		}
	}
}
