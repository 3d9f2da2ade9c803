package com.garrotor.advert.vast;

/**
 * A VastAdUnit that additionally holds the VASTAdTagURI of a Wrapper.
 */
class VastTagHolder extends VastAdUnit {

    /**
     * The URI of the next VAST document; it is null until set.
     */
    private String vastAdTagUri;

    void setVastAdTagUri(String value) {
        this.vastAdTagUri = value;
    }

    /**
     * Returns the VASTAdTagURI.
     */
    public String getVastAdTagUri() {
        return vastAdTagUri;
    }
}
