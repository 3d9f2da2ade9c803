// Stand-in for Google Mobile Ads' CustomEventBanner (the SDK is not served by any registry): a banner adapter that
// the mediation host (doubleclick.PublisherAdView) creates by its class and asks for an ad.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {

    /**
     * @param serverParameter the parameter set for the custom event on the ad server, or null
     * @param customEventExtras the bundle the app added for this class with
     *                          PublisherAdRequest.Builder.addCustomEventExtrasBundle, or null
     */
    void requestBannerAd(Context context, CustomEventBannerListener listener, String serverParameter, AdSize size,
                         MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void onDestroy();

    void onPause();

    void onResume();
}
