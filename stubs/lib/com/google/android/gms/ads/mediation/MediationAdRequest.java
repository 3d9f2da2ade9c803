// Stand-in for Google Mobile Ads' MediationAdRequest (the SDK is not served by any registry): what the mediation
// host hands a custom event about the request, here its location.
package com.google.android.gms.ads.mediation;

import android.location.Location;

public class MediationAdRequest {

    private final Location location;

    public MediationAdRequest(Location location) {
        this.location = location;
    }

    /**
     * The location set on the request, or null.
     */
    public Location getLocation() {
        return location;
    }
}
