package com.garrotor.advert.vast;

import android.content.Context;
import android.content.Intent;

/**
 * The video interstitial for ads that play by themselves, on a translucent window.
 */
public class InterstitialVideoAdActivityTr extends InterstitialVideoAdActivity {

    public static Intent createIntent(Context context, VideoAd ad, boolean sandboxMode) {
        // Same extras as the base class; only the class that is launched differs.
        return createIntent(context, InterstitialVideoAdActivityTr.class, ad, sandboxMode);
    }
}
