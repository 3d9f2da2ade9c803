// Stand-in for the Baron weather SDK's BSAdInfo (a vendor SDK no registry serves): an ad unit and its type, for an
// ad on one of the SDK's screens.
package com.baronweather.forecastsdk.models;

public final class BSAdInfo {

    private final String adUnitId;
    private final String type;

    public BSAdInfo(String adUnitId, String type) {
        this.adUnitId = adUnitId;
        this.type = type;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * For example "banner".
     */
    public String getType() {
        return type;
    }
}
