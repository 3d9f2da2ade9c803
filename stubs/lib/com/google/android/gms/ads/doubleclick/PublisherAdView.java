// Stand-in for Google Mobile Ads' PublisherAdView (the SDK is not served by any registry). There is no ad server:
// a load answers no fill, unless the request carries custom event extras for a CustomEventBanner class; then that
// class is created and asked for a banner, as the mediation host does, and the banner it loads is shown in this view.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class PublisherAdView extends FrameLayout {

    private AdSize[] adSizes = new AdSize[0];
    private AdListener adListener;
    private CustomEventBanner customEvent;

    public PublisherAdView(Context context) {
        super(context);
    }

    /**
     * The ad unit id is dropped here; the SDK keeps it and requests ads for that unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSizes(AdSize... adSizes) {
        this.adSizes = adSizes;
    }

    public AdSize[] getAdSizes() {
        return adSizes;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Answers later on the main thread, so a listener set right after this call still hears the
     * result.
     */
    public void loadAd(final PublisherAdRequest request) {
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
        Class<?> customEventClass = request.getCustomEvent(CustomEventBanner.class);
        if (customEventClass == null) {
            failed(PublisherAdRequest.ERROR_CODE_NO_FILL);
            return;
        }
        try {
            customEvent = (CustomEventBanner) customEventClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            failed(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR);
            return;
        }
        // No ad server sets a parameter for the custom event, so it gets none and takes what it
        // needs from its extras.
        customEvent.requestBannerAd(getContext(), new Forwarder(), null, adSizes.length > 0 ? adSizes[0] : null,
                new MediationAdRequest(request.getLocation()), request.getCustomEventExtrasBundle(customEventClass));
    }

    private void failed(int errorCode) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(errorCode);
        }
    }

    /**
     * Passes what the custom event reports on to the AdListener.
     */
    private class Forwarder implements CustomEventBannerListener {

        @Override
        public void onAdLoaded(View view) {
            removeAllViews();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            failed(errorCode);
        }

        @Override
        public void onAdClicked() {
            if (adListener != null) {
                adListener.onAdClicked();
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
