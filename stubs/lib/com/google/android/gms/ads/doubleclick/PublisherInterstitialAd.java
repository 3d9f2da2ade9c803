// Stand-in for Google Mobile Ads' PublisherInterstitialAd (the SDK is not served by any registry). There is no ad
// server: a load answers no fill, unless the request carries custom event extras for a CustomEventInterstitial class;
// then that class is created and asked for an interstitial, as the mediation host does, and show() asks it to show.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public final class PublisherInterstitialAd {

    private final Context context;
    private AdListener adListener;
    private CustomEventInterstitial customEvent;
    private boolean loaded;

    public PublisherInterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * The ad unit id is dropped here; the SDK keeps it and requests ads for that unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers later on the main thread, as a real load does.
     */
    public void loadAd(final PublisherAdRequest request) {
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                load(request);
            }
        });
    }

    private void load(PublisherAdRequest request) {
        if (customEvent != null) {
            customEvent.onDestroy();
            customEvent = null;
        }
        Class<?> customEventClass = request.getCustomEvent(CustomEventInterstitial.class);
        if (customEventClass == null) {
            failed(PublisherAdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        try {
            customEvent = (CustomEventInterstitial) customEventClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            failed(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        // No ad server sets a parameter for the custom event, so it gets none and takes what it
        // needs from its extras.
        customEvent.requestInterstitialAd(context, new Forwarder(), null, new MediationAdRequest(request.getLocation()),
                request.getCustomEventExtrasBundle(customEventClass));
    }

    /**
     * True from the custom event's load until show().
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows a loaded ad once; does nothing when none is loaded.
     */
    public void show() {
        if (loaded) {
            loaded = false;
            customEvent.showInterstitial();
        }
    }

    private void failed(int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    /**
     * Passes what the custom event reports on to the AdListener.
     */
    private class Forwarder implements CustomEventInterstitialListener {

        @Override
        public void onAdLoaded() {
            loaded = true;
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            failed(errorCode);
        }

        @Override
        public void onAdOpened() {
            if (adListener != null) {
                adListener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            if (adListener != null) {
                adListener.onAdClosed();
            }
        }

        @Override
        public void onAdLeftApplication() {
            if (adListener != null) {
                adListener.onAdLeftApplication();
            }
        }
    }
}
