// Stand-in for Google Mobile Ads' CustomEventInterstitial (the SDK is not served by any registry): an interstitial
// adapter that the mediation host (doubleclick.PublisherInterstitialAd) creates by its class, asks for an ad and
// tells to show it.
package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

public interface CustomEventInterstitial {

    /**
     * @param serverParameter the parameter set for the custom event on the ad server, or null
     * @param customEventExtras the bundle the app added for this class with
     *                          PublisherAdRequest.Builder.addCustomEventExtrasBundle, or null
     */
    void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter,
                               MediationAdRequest mediationAdRequest, Bundle customEventExtras);

    void showInterstitial();

    void onDestroy();

    void onPause();

    void onResume();
}
