// Stand-in for Google Mobile Ads' PublisherAdRequest (the SDK is not served by any registry): keeps the custom event
// extras and location put in through its Builder so they can be read back, and names the custom event the host runs.
package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class PublisherAdRequest {

    /** Error code passed to AdListener.onAdFailedToLoad when the ad could not be run. */
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    /** Error code passed to AdListener.onAdFailedToLoad when there is no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> customEventExtras;
    private final Location location;

    private PublisherAdRequest(Builder builder) {
        customEventExtras = new LinkedHashMap<>(builder.customEventExtras);
        location = builder.location;
    }

    public Bundle getCustomEventExtrasBundle(Class<?> customEventClass) {
        return customEventExtras.get(customEventClass);
    }

    public Location getLocation() {
        return location;
    }

    /**
     * The first custom event class added to this request that is of the given kind (a banner or an
     * interstitial custom event), or null. With no ad server behind the stand-in, it is the only
     * thing that can fill the request.
     */
    Class<?> getCustomEvent(Class<?> kind) {
        for (Class<?> customEventClass : customEventExtras.keySet()) {
            if (kind.isAssignableFrom(customEventClass)) {
                return customEventClass;
            }
        }
        return null;
    }

    public static final class Builder {

        private final Map<Class<?>, Bundle> customEventExtras = new LinkedHashMap<>();
        private Location location;

        public Builder addCustomEventExtrasBundle(Class<?> customEventClass, Bundle customEventExtras) {
            this.customEventExtras.put(customEventClass, customEventExtras);
            return this;
        }

        /**
         * Network extras are dropped here, unlike the SDK, which keeps them for that adapter
         * class.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
