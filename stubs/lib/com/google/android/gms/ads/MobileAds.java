// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served by any registry): there is no SDK to start, so
// initialize only keeps the application context.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static Context context;

    public static void initialize(Context context) {
        MobileAds.context = context.getApplicationContext();
    }

    /**
     * The application context given to initialize, or null before it.
     */
    public static Context getContext() {
        return context;
    }
}
