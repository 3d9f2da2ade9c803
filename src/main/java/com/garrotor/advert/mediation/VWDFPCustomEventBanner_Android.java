/*
 * Serves a Google Mobile Ads custom-event banner request with the SDK's own AdView.
 * requestBannerAd runs its checks in order: the SDK is on, the context is valid, and a partner
 * keyword resolves. It then maps the requested slot size to one of three SDK sizes, records the
 * request with MediationRequestTracker, wires this object as every listener on a new AdView and
 * starts the load. Load, click, MRAID and leave-app callbacks from the AdView are forwarded to the
 * stored CustomEventBannerListener behind null checks, so callbacks that arrive after destroy()
 * are dropped.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.garrotor.advert.Ad;
import com.garrotor.advert.AdClickedListener;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdView;
import com.garrotor.advert.MRAIDListener;
import com.garrotor.advert.MRAIDState;
import com.garrotor.advert.Logger;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.reporting.MediationRequestTracker;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.AdvertisingIdProvider;

/**
 * Adapter for DFP Banner
 */
@Keep
public class VWDFPCustomEventBanner_Android extends VerveDFPCustomEvent implements CustomEventBanner, AdClickedListener, AdListener, MRAIDListener, OnLeaveApplicationListener {

	public static final String TAG = "VWDFPCustomEventBanner_Android";

	/**
	 * Set in requestBannerAd and cleared by destroy(); this view is the banner that onAdLoaded
	 * hands to the mediation listener.
	 */
	private AdView adView;
	private CustomEventBannerListener eventListener;
	/**
	 * True while the last MRAID state seen was DEFAULT or LOADING; onStateChange uses it so that
	 * one expansion reports exactly one click.
	 */
	private boolean defaultMraidState = true;

	@Override
	public void requestBannerAd(Context context,
								CustomEventBannerListener eventListener,
								String rawKeyword,
								AdSize size,
								MediationAdRequest mediationAdRequest,
								Bundle bundle) {
		// Registration runs before any check, so a request that fails below is still registered.
		AdapterRegistry.register(context, getClass());

		if (!VerveAdSDK.isOn(context)) {
			Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));

			if (eventListener != null) {
				eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
			}
			return;
		}

		// When validateActivity rejects the context, the request aborts only if the context is
		// used by a PublisherAdView; otherwise the error is only logged and loading continues.
		try {
			validateActivity(context);
		} catch (IllegalArgumentException e) {
			Logger.error(TAG + ": " + e.getMessage());

			if (AdvertUtils.isUsedBy(context, "PublisherAdView")) {
				if (eventListener != null) {
					eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
				}
				return;
			}
		}

		// The extras are told whether the server sent a raw keyword; if neither the raw keyword
		// nor the extras yield a keyword, the check below fails the request.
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

		// The default id is for a banner view; a medium rectangle replaces it below with the rect
		// id.
		adView = new AdView(context);
		adView.setId(R.id.verve_dfp_banner_ad_view);

		// Stays null for a slot size that matches none of the three known sizes.
		com.garrotor.advert.AdSize adSize = null;
		// A slot is mapped only when both its width and height equal those of one SDK size; any
		// other slot leaves adSize null and fails further down.
		if (size.getWidth() == com.garrotor.advert.AdSize.BANNER.getWidth() && size.getHeight() == com.garrotor.advert.AdSize.BANNER.getHeight()) {
			adSize = com.garrotor.advert.AdSize.BANNER;
		} else if (size.getWidth() == com.garrotor.advert.AdSize.TABLET_BANNER.getWidth() && size.getHeight() == com.garrotor.advert.AdSize.TABLET_BANNER.getHeight()) {
			adSize = com.garrotor.advert.AdSize.TABLET_BANNER;
		} else if (size.getWidth() == com.garrotor.advert.AdSize.MEDIUM_RECTANGLE.getWidth() && size.getHeight() == com.garrotor.advert.AdSize.MEDIUM_RECTANGLE.getHeight()) {
			adSize = com.garrotor.advert.AdSize.MEDIUM_RECTANGLE;
			adView.setId(R.id.verve_dfp_rect_ad_view);
		}

		String tag = VWDFPCustomEventBanner_Android.class.getSimpleName();
		// For a 320 by 50 slot this gives "320x50"; the tracker gets it even when the size is
		// unsupported.
		String bannerAdSize = size.getWidth() + "x" + size.getHeight();
		// Only the tracker sees "N/A"; keyword already holds the resolved value, so the ad request
		// is unaffected.
		if (TextUtils.isEmpty(rawKeyword)) {
			rawKeyword = "N/A";
		}
		MediationRequestTracker.getInstance().trackMediationRequest(context, rawKeyword, "N/A", tag, bannerAdSize);

		// The listeners are attached before the size check, so this object is registered on the
		// view even when the size branch fails.
		this.eventListener = eventListener;
		adView.setAdKeyword(keyword);
		adView.setAdListener(this);
		adView.setAdClickedListener(this);
		adView.setMraidListener(this);
		adView.setOnLeaveAppListener(this);

		if (adSize == null) {
			Logger.error(context.getString(R.string.error_dfp_sizeError, TAG, size.toString(), size.getWidth(), size.getHeight()));

			if (eventListener != null) {
				// Reports failure with the literal code 1, and no ad request is sent.
				eventListener.onAdFailedToLoad(1);
			}
		} else {
			adView.setAdSize(adSize);

			// Loading is asynchronous; the outcome arrives through onAdLoaded, onNoAdReturned or
			// onAdError.
			adView.requestAd(extras.createAdRequest());
		}
	}

	@Override
	public void onDestroy() {
		destroy();
	}

	/**
	 * Cancels any pending load and detaches the load listener before dropping the view, so late
	 * load callbacks reach the null guards and are ignored.
	 */
	public void destroy() {
		if (adView != null) {
			adView.cancelAdRequest();
			adView.setAdListener(null);
			adView = null;
		}
		eventListener = null;
	}

	@Override
	public void onAdError(AdError e) {
		// Both fields must be set; after destroy() the error is silently dropped.
		if (eventListener != null && adView != null) {
			Logger.error(adView.getContext().getString(R.string.error_dfp_adError, TAG, e.getCause().getMessage()));
			// AdvertisingIdProvider.toErrorCode converts the SDK error into the code the mediation
			// listener receives.
			eventListener.onAdFailedToLoad(AdvertisingIdProvider.toErrorCode(e));
		}
	}

	@Override
	public void onNoAdReturned(AdResponse adResponse) {
		if (eventListener != null && adView != null) {
			Logger.info(adView.getContext().getString(R.string.info_dfp_noAdReturned, TAG));
			eventListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
		}
	}

	@Override
	public void onAdLoaded(AdResponse adResponse) {
		if (eventListener != null && adView != null) {
			Logger.info(adView.getContext().getString(R.string.info_dfp_adLoaded, TAG));
			// The AdView itself is passed as the banner to show.
			eventListener.onAdLoaded(adView);
		}
	}

	@Override
	public boolean onAdClicked(Ad ad, Uri uri) {
		// Every click is forwarded to mediation through reportClick.
		reportClick();
		return false;
	}

	private void reportClick() {
		if (eventListener != null) {
			Logger.info(TAG + ": report banner click");
			eventListener.onAdClicked();
		}
	}

	@Override
	public void onStateChange(MRAIDState state) {
		//report a click once the MRAID state leaves DEFAULT/LOADING, re-arm when it returns
		if (defaultMraidState && state != MRAIDState.DEFAULT && state != MRAIDState.LOADING) {
			// For example, DEFAULT to EXPANDED reports one click and clears the flag, EXPANDED to
			// RESIZED reports nothing, and a return to DEFAULT re-arms the flag for the next
			// expansion.
			reportClick();
			defaultMraidState = false;
		} else if (!defaultMraidState && (state == MRAIDState.DEFAULT || state == MRAIDState.LOADING)) {
			defaultMraidState = true;
		}
	}

	@Override
	public void onClose(MRAIDState state) {
		//do nothing
	}

	@Override
	public void onPause() {
		//do nothing
	}

	@Override
	public void onResume() {
		//do nothing
	}

	@Override
	public void onAdPageFinished() {
		//do nothing
	}

	@Override
	public void onLeaveApplication() {
		// The leave event is forwarded even after the view is gone; only the log line needs
		// adView.
		if (eventListener != null) {
			if (adView != null) {
				Logger.info(adView.getContext().getString(R.string.info_dfp_applicationLeave, TAG));
			}
			eventListener.onAdLeftApplication();
		}
	}
}
