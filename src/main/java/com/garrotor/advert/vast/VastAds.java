package com.garrotor.advert.vast;

import java.util.List;

/**
 * This class represents the VastAds element for VAST
 */

public class VastAds {

    /**
     * The version of the vast ads xml
     */
    private int version;

    /**
     * List of {@link VastAdUnit}s in this {@link VastAds}
     */
    private List<VastAdUnit> ads;

    /**
     * The version and the ads are set by the parser after the object is constructed.
     */
    VastAds() {
    }

    /**
     * Set the version of the vast ads xml.
     * @param version the version of the vast ads xml.
     */
    void setVersion(int version) {
        this.version = version;
    }

    /**
     * Set the {@link VastAdUnit}s that are contained within the {@link VastAds}.
     * @param ads the {@link VastAdUnit}s that are contained within the {@link VastAds}.
     */
    void setAds(List<VastAdUnit> ads) {
        this.ads = ads;
    }

    /**
     * Returns the list
     * @return the list of ads
     */
    public List<VastAdUnit> getAds() {
        // This is null until setAds is called.
        return this.ads;
    }
}
