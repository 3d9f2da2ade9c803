/*
 * Bridges a MoPub interstitial request to this SDK's InterstitialVideoAd and relays its load,
 * failure, playback-error, dismissal and leave-app events back to MoPub. loadInterstitial applies
 * the same gates as the display interstitial (SDK on, server extras present, non-empty partner
 * keyword), failing with ADAPTER_CONFIGURATION_ERROR. It then configures the video ad from the
 * parsed extras and requests it with a VideoAdRequest. showInterstitial displays the ad only once
 * it reports ready. destroy, reached from onAdClosed and onInvalidate, clears the listener and
 * destroys the ad, so later callbacks find no listener and do nothing.
 */
package com.garrotor.advert.mediation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.InterstitialVideoAd;
import com.garrotor.advert.Logger;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.reporting.MediationRequestTracker;
import com.garrotor.advert.vast.VideoAdRequest;

import java.util.Map;

@Keep
public class VWMoPubCustomEventVideoInterstitial_Android extends CustomEventInterstitial implements InterstitialVideoAd.InterstitialVideoAdListener {

    // logging tag
    private static final String TAG = "VWMoPubCustomEventVideoInterstitial_Android";

    /**
     * Created on each successful load; destroy() calls its destroy method but leaves this field
     * set.
     */
    private InterstitialVideoAd interstitialVideoAd;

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

        if(TextUtils.isEmpty(partnerKeyword)) {
            if(itListener != null) {
                itListener.onInterstitialFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        // Recorded before the ad object is created, with "N/A" as the size label.
        MediationRequestTracker.getInstance().track(context, VWMoPubCustomEventVideoInterstitial_Android.class.getSimpleName(), sanitizedServerExtras, "N/A");

        // Stored before requestAd, so any callback fired by the request finds the listener set.
        eventListener = itListener;
        interstitialVideoAd = new InterstitialVideoAd(context);
        interstitialVideoAd.setInterstitialVideoAdListener(this);
        interstitialVideoAd.setAdKeyword(partnerKeyword);

        // apply the audio on start setting only when it was given in the extras
        if (extras.getAudioOnStart() != null) {
            interstitialVideoAd.setAllowAudioOnStart(extras.getAudioOnStart());
        }

        // apply the auto play setting only when it was given in the extras
        if(extras.getAllowVideoAutoPlay() != null) {
            interstitialVideoAd.setAllowAutoPlay(extras.getAllowVideoAutoPlay());
        }

        // Built from the same extras used for the keyword lookup, through createVideoRequest
        // instead of the createAdRequest used for display ads.
        final VideoAdRequest videoAdRequest = extras.createVideoRequest();

        interstitialVideoAd.requestAd(videoAdRequest);
    }

    @Override
    protected void showInterstitial() {
        // A missing or unready ad is skipped silently, with no failure callback to MoPub.
        if (interstitialVideoAd != null && interstitialVideoAd.isAdReady()) {
            Context context = interstitialVideoAd.getContext();

            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdShow, TAG));
            }

            interstitialVideoAd.display();

            if (eventListener != null) {
                eventListener.onInterstitialShown();
            }
        }
    }

    /**
     * Drops the listener and releases the video ad, as destroy() does when the ad closes.
     */
    @Override
    protected void onInvalidate() {
        destroy();
    }

    @Override
    public void onAdReady() {
        if (eventListener != null) {
            final Context context = interstitialVideoAd != null ? interstitialVideoAd.getContext() : null;

            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdLoaded, TAG));
            }

            eventListener.onInterstitialLoaded();
        }
    }

    @Override
    public void onAdFailed(int error) {
        if (eventListener != null) {
            final Context context = interstitialVideoAd != null ? interstitialVideoAd.getContext() : null;

            if(context != null) {
                Logger.error(context.getString(R.string.error_moPub_interstitialAdError, TAG, "Error code: " + error));
            }

            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onVideoError() {
        if (eventListener != null) {
            final Context context = interstitialVideoAd != null ? interstitialVideoAd.getContext() : null;

            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialNoAdReturned, TAG));
            }

            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onNoAdReturned() {
        if(eventListener != null) {
            final Context context = interstitialVideoAd != null ? interstitialVideoAd.getContext() : null;

            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialNoAdReturned, TAG));
            }

            eventListener.onInterstitialFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onAdClosed() {
        if(eventListener != null) {
            final Context context = interstitialVideoAd != null ? interstitialVideoAd.getContext() : null;

            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdClosed, TAG));
            }

            eventListener.onInterstitialDismissed();
        }

        // Runs whether or not a listener is set, so the video ad is torn down after every close.
        destroy();
    }

    @Override
    public void onLeaveApplication() {
        if(eventListener != null) {
            final Context context = interstitialVideoAd != null ? interstitialVideoAd.getContext() : null;

            if(context != null) {
                Logger.info(context.getString(R.string.info_moPub_interstitialAdApplicationLeave, TAG));
            }

            eventListener.onLeaveApplication();
        }
    }

    /**
     * Clears the listener before destroying the ad, so every callback from then on finds
     * eventListener null and returns without notifying MoPub. Because the field keeps its value, a
     * second call invokes destroy on the same ad again.
     */
    public void destroy() {
        Logger.debug(TAG + ": destroy interstitial ad");

        eventListener = null;

        if(interstitialVideoAd != null) {
            interstitialVideoAd.destroy();
        }
    }
}
