/*
 * Bridges a MoPub banner request to an AdView from this SDK and relays the AdView's outcome back
 * to MoPub. loadBanner runs a chain of gates: the SDK is switched on, server extras are present,
 * the context is an Activity, ad_width and ad_height are integers, and the partner keyword is not
 * empty. Each failed gate reports ADAPTER_CONFIGURATION_ERROR and returns. Past the gates it
 * builds the AdView, matches the requested size, registers this object as the view's ad and
 * leave-app listener and requests an ad. onInvalidate clears both fields, so AdView callbacks that
 * arrive later are dropped by their null checks.
 */
package com.garrotor.advert.mediation;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.mopub.mobileads.CustomEventBanner;
import com.mopub.mobileads.MoPubErrorCode;
import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Logger;
import com.garrotor.advert.OnLeaveApplicationListener;
import com.garrotor.advert.R;
import com.garrotor.advert.VerveAdSDK;
import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.reporting.MediationRequestTracker;

import java.util.Map;

/**
 * This custom event banner for MoPub
 */
@Keep
public class VWMoPubCustomEventBanner_Android extends CustomEventBanner implements AdListener, OnLeaveApplicationListener {

    // logging tag
    private static final String TAG = "VWMoPubCustomEventBanner_Android";

    /**
     * Created on each load that passes the gates, set to null by onInvalidate, and checked by
     * every AdView callback before it forwards anything.
     */
    private AdView adView;

    /**
     * The MoPub listener is stored only once a load passes every gate; failures before that point
     * call the method parameter directly.
     */
    private CustomEventBannerListener eventListener;

    /**
     * Server-extra keys for the requested banner size; both must be present and parse as integers
     * before any view is built.
     */
    private static final String AD_WIDTH_KEY = "ad_width";
    private static final String AD_HEIGHT_KEY = "ad_height";

    @Override
    protected void loadBanner(final Context context, final CustomEventBannerListener customEventBannerListener, final Map<String, Object> localExtras, final Map<String, String> serverExtras) {
        // Runs before any gate, so initialization happens even when the load then fails.
        AdapterInit.initialize(context, getClass());

        if(!VerveAdSDK.isOn(context)) {
            Logger.error(context.getString(R.string.error_mediation_sdkOff, TAG));

            if(customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        if(serverExtras == null) {
            Logger.error(context.getString(R.string.error_moPub_serverExtrasNull, TAG));

            if(customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }

            return;
        }

        // The partner keyword lookup, the size keys and the tracker all read this parsed map, not
        // the raw serverExtras.
        final Map<String, String> sanitizedServerExtras = AdvertUtils.parseServerExtras(serverExtras);
        final VerveExtras extras = AdvertUtils.buildExtras(context, TAG, localExtras);
        final String partnerKeyword = AdvertUtils.getPartnerKeyword(context, TAG, sanitizedServerExtras, extras);

        // An empty keyword is only logged here and again at info level below; the load fails on it
        // in the combined check that follows.
        if(TextUtils.isEmpty(partnerKeyword)) {
            Logger.error(context.getString(R.string.error_mediation_partnerKeywordEmpty, TAG));
        }

        Logger.info(context.getString(R.string.info_mediation_partnerKeyword, TAG, partnerKeyword));

        // Short-circuit order matters: a non-Activity context stops before validateServerExtras
        // runs, so missing or non-integer size errors are not logged in that case.
        if(!validateContext(context) || !validateServerExtras(sanitizedServerExtras) || TextUtils.isEmpty(partnerKeyword)) {
            if(customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }

        // the size values were validated as integers above
        final int width = Integer.parseInt(sanitizedServerExtras.get(AD_WIDTH_KEY));
        final int height = Integer.parseInt(sanitizedServerExtras.get(AD_HEIGHT_KEY));

        adView = new AdView(context);
        adView.setId(R.id.verve_mopub_banner_ad_view);

        AdSize adSize = null;

        // get the size type
        if(width == AdSize.BANNER.getWidth() && height == AdSize.BANNER.getHeight()) {
            adSize = AdSize.BANNER;
        } else if(width == AdSize.TABLET_BANNER.getWidth() && height == AdSize.TABLET_BANNER.getHeight()) {
            adSize = AdSize.TABLET_BANNER;
        } else if(width == AdSize.MEDIUM_RECTANGLE.getWidth() && height == AdSize.MEDIUM_RECTANGLE.getHeight()) {
            adSize = AdSize.MEDIUM_RECTANGLE;
            // Replaces the view id set above, so a medium rectangle carries its own id.
            adView.setId(R.id.verve_mopub_rect_ad_view);
        }

        eventListener = customEventBannerListener;

        // Tracking happens before the size check, so a request with an unmatched size is still
        // recorded; width 300 and height 250 give the label "300x250".
        MediationRequestTracker.getInstance().track(context, VWMoPubCustomEventBanner_Android.class.getSimpleName(), sanitizedServerExtras, width + "x" + height);

        adView.setAdKeyword(partnerKeyword);
        adView.setAdListener(this);
        adView.setOnLeaveAppListener(this);

        // An unmatched size is logged and fails without a request.
        if(adSize == null) {
            Logger.error(context.getString(R.string.error_moPub_sizeError, TAG, width, height));
            if(customEventBannerListener != null) {
                customEventBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            adView.setAdSize(adSize);
            adView.requestAd(extras.createAdRequest());
        }
    }

    /**
     * Accepts only an Activity context; any other context is logged and reported under the name
     * "MoPubView" before false is returned.
     */
    private boolean validateContext(final Context context) {
        final boolean valid = context instanceof Activity;

        if(!valid) {
            Logger.error(context.getString(R.string.error_moPub_invalidContext, TAG));
            AdvertUtils.reportMissingContext(context, "MoPubView");
        }

        return valid;
    }

    /**
     * Checks both keys independently instead of stopping at the first problem, so a request
     * missing both logs two errors. A value like "320.0" or " 50" fails because parseInt accepts
     * neither a decimal point nor spaces, and a key mapped to null fails because parseInt(null)
     * throws NumberFormatException.
     */
    private boolean validateServerExtras(Map<String, String> sanitizedServerExtras) {
        boolean valid = true;

        if(!sanitizedServerExtras.containsKey(AD_WIDTH_KEY)) {
            Logger.error(TAG + " - ad_width parameter is missing !");
            valid = false;
        } else {
            final String width = sanitizedServerExtras.get(AD_WIDTH_KEY);

            // make sure that the ad_width is an integer
            try {
                Integer.parseInt(width);
            } catch (NumberFormatException e) {
                Logger.error(TAG + " - " + AD_WIDTH_KEY + " is not an integer !");
                valid = false;
            }
        }

        if(!sanitizedServerExtras.containsKey(AD_HEIGHT_KEY)) {
            Logger.error(TAG + " - ad_height parameter is missing !");
            valid = false;
        } else {
            final String height = sanitizedServerExtras.get(AD_HEIGHT_KEY);

            // make sure that the ad_height is an integer
            try {
                Integer.parseInt(height);
            } catch (NumberFormatException e) {
                Logger.error(TAG + " - " + AD_HEIGHT_KEY + " is not an integer !");
                valid = false;
            }
        }

        return valid;
    }

    /**
     * Cancels any pending request and detaches this object as listener before dropping the view,
     * so the view no longer calls back into this adapter; a repeated call only clears
     * eventListener again.
     */
    @Override
    protected void onInvalidate() {
        if(adView != null) {
            adView.cancelAdRequest();
            adView.setAdListener(null);
            adView = null;
        }

        eventListener = null;
    }

    @Override
    public void onAdLoaded(AdResponse adResponse) {
        // Both checks are needed: either field may be null after onInvalidate, and the view itself
        // is what MoPub receives.
        if(eventListener != null && adView != null) {
            Logger.info(adView.getContext().getString(R.string.info_moPub_adLoaded, TAG));

            eventListener.onBannerLoaded(adView);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        if(eventListener != null && adView != null) {
            Logger.error(adView.getContext().getString(R.string.error_moPub_adError, TAG, adError.getCause().getMessage()));
            // Every AdView error maps to NETWORK_INVALID_STATE, while an empty response maps to
            // NETWORK_NO_FILL below.
            eventListener.onBannerFailed(MoPubErrorCode.NETWORK_INVALID_STATE);
        }
    }

    @Override
    public void onNoAdReturned(AdResponse adResponse) {
        if(eventListener != null && adView != null) {
            Logger.info(adView.getContext().getString(R.string.info_moPub_noAdReturned, TAG));
            eventListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Page-finished events are not forwarded to MoPub.
     */
    @Override
    public void onAdPageFinished() {
    }

    @Override
    public void onLeaveApplication() {
        // Unlike the other callbacks, this one forwards even when adView is null; only the log
        // line needs the view.
        if(eventListener != null) {
            if(adView != null) {
                Logger.info(adView.getContext().getString(R.string.info_moPub_applicationLeave, TAG));
            }

            eventListener.onLeaveApplication();
        }
    }
}
