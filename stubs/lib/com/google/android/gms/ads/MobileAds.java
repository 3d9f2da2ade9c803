// Stand-in for Google Mobile Ads' MobileAds (the SDK is not served by any registry): there is no SDK to start, so
// initialize does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context) {
    }
}
