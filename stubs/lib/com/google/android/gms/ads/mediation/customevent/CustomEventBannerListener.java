// Stand-in for Google Mobile Ads' CustomEventBannerListener (the SDK is not served by any registry): how a banner
// adapter reports back to the mediation host.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

/**
 * The SDK's listener also has onAdOpened and onAdClosed, which this stub omits.
 */
public interface CustomEventBannerListener {

    void onAdLoaded(View view);

    void onAdFailedToLoad(int errorCode);

    void onAdClicked();

    void onAdLeftApplication();
}
