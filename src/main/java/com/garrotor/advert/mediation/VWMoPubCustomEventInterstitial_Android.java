/*
 * Bridges a MoPub interstitial request to this SDK's InterstitialAd and relays load, failure,
 * dismissal and leave-app events back to MoPub. loadInterstitial fails with
 * ADAPTER_CONFIGURATION_ERROR when the SDK is off, when server extras are null or when no partner
 * keyword is found. Otherwise it picks a tablet or phone full-screen size, registers this object
 * as listener and requests an ad. MoPub then calls showInterstitial to display the ready ad.
 * onAdClosed and onInvalidate both release the ad and clear the listener, after which callbacks
 * are ignored.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.FullscreenAdSize;
import com.garrotor.advert.InterstitialAd;
import com.garrotor.advert.InterstitialAdListener;
import com.garrotor.advert.Logger;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.reporting.MediationRequestTracker;

import java.util.Map;

/**
 * This custom event interstitial for MoPub
 */
@Keep
public class VWMoPubCustomEventInterstitial_Android extends CustomEventInterstitial implements InterstitialAdListener, OnLeaveApplicationListener {

    // logging tag
    private static final String TAG = "VWMoPubCustomEventInterstitial_Android";

    /**
     * Exists from a successful load until cleanUp in destroy or onInvalidate; callbacks tolerate a
     * null here and only skip their log line.
     */
    private InterstitialAd interstitialAd;

    /**
     * Set only after every gate passes; gate failures notify the method parameter directly.
     */
    private CustomEventInterstitialListener eventListener;

    @Override
    protected void loadInterstitial(final Context context, final CustomEventInterstitialListener itListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        AdapterInit.initialize(context, getClass());

        if(!VerveAdSDK.isOn(context)) {
            Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));

            if(itListener != null) {
                itListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        if(serverExtras == null) {
            Logger.error(context.getString(R.string.error_moPub_serverExtrasNull, TAG));

            if(itListener != null) {
                itListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        final Map<String, String> sanitizedServerExtras = AdvertUtils.parseServerExtras(serverExtras);

        final VerveExtras extras = AdvertUtils.buildExtras(context, TAG, localExtras);
        final String partnerKeyword = AdvertUtils.getPartnerKeyword(context, TAG, sanitizedServerExtras, extras);

        if(TextUtils.isEmpty(partnerKeyword)) {
            Logger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
        }

        Logger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

        // Unlike the banner, no Activity context or size extras are required; after parsing, the
        // keyword is the only check.
        if(TextUtils.isEmpty(partnerKeyword)) {
            if(itListener != null) {
                itListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        // Recorded before the ad object is created, with "N/A" in place of a width x height label.
        MediationRequestTracker.getInstance().track(context, VWMoPubCustomEventInterstitial_Android.class.getSimpleName(), sanitizedServerExtras, "N/A");

        final FullscreenAdSize adSize;

        // The size comes from the device type, not from server extras: AdvertUtils.isTablet
        // returning true gives TABLET, anything else gives PHONE.
        if(AdvertUtils.isTablet(context)) {
            adSize = FullscreenAdSize.TABLET;
        } else {
            adSize = FullscreenAdSize.PHONE;
        }

        // The listener is stored before requestAd, so any callback fired by the request finds it
        // set.
        eventListener = itListener;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdKeyword(partnerKeyword);
        interstitialAd.setInterstitialAdSize(adSize);
        interstitialAd.setInterstitialAdListener(this);
        interstitialAd.setOnLeaveAppListener(this);

        interstitialAd.requestAd(extras.createAdRequest());
    }

    @Override
    protected void showInterstitial() {
        // A missing or unready ad is skipped silently, and MoPub receives no callback at all in
        // that case.
        if (interstitialAd != null && interstitialAd.isAdReady()) {
            Context context = interstitialAd.getContext();
            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdShow, TAG));
            }

            interstitialAd.display();

            // onInterstitialShown is sent as soon as display() returns, not from an ad callback.
            if (eventListener != null) {
                eventListener.onInterstitialShown();
            }
        }
    }

    @Override
    protected void onInvalidate() {
        if(interstitialAd != null) {
            interstitialAd.cleanUp();
            interstitialAd = null;
        }

        eventListener = null;
    }

    @Override
    public void onAdReady() {
        if (eventListener != null) {
            final Context context = interstitialAd != null ? interstitialAd.getContext() : null;
            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdLoaded, TAG));
            }

            eventListener.onInterstitialLoaded();
        }
    }

    @Override
    public void onAdFailed(AdError adError) {
        if (eventListener != null) {
            final Context context = interstitialAd != null ? interstitialAd.getContext() : null;
            if(context != null) {
                Logger.error(context.getString(R.string.error_moPub_interstitialAdError, TAG, adError.getCause().getMessage()));
            }
            // Any load error is reported as NETWORK_NO_FILL, the same code as an empty response.
            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onNoAdReturned() {
        if(eventListener != null) {
            final Context context = interstitialAd != null ? interstitialAd.getContext() : null;
            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialNoAdReturned, TAG));
            }
            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdClosed() {
        if(eventListener != null) {
            final Context context = interstitialAd != null ? interstitialAd.getContext() : null;
            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdClosed, TAG));
            }

            eventListener.onInterstitialDismissed();
        }

        // Runs even when the listener is already null, so the ad is released after every close.
        destroy();
    }

    @Override
    public void onLeaveApplication() {
        if(eventListener != null) {
            final Context context = interstitialAd != null ? interstitialAd.getContext() : null;
            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdApplicationLeave, TAG));
            }

            eventListener.onLeaveApplication();
        }
    }

    /**
     * Does the same work as onInvalidate plus a debug log; a second call only clears fields that
     * are already null.
     */
    public void destroy() {
        Logger.debug(TAG + ": destroy interstitial ad");

        if (interstitialAd != null) {
            interstitialAd.cleanUp();
            interstitialAd = null;
        }

        eventListener = null;
    }
}
