// Stand-in for Google Mobile Ads' MediationAdRequest (the SDK is not served by any registry): what the mediation
// host hands a custom event about the request; no custom event reads it, so it keeps
// nothing.
package com.google.android.gms.ads.mediation;

import android.location.Location;

/**
 * In the SDK this is an interface exposing the location; this stub class drops it.
 */
public class MediationAdRequest {

    public MediationAdRequest(Location location) {
    }
}
