package com.garrotor.advert.vast;

/**
 * A VastAdUnit that additionally holds a tag value.
 */
class VastTagHolder extends VastAdUnit {

    /**
     * Extra value carried alongside the ad unit data; it is null until set.
     */
    private String tagValue;

    void setTagValue(String value) {
        this.tagValue = value;
    }

    /**
     * Returns the tag value.
     */
    public String getTagValue() {
        return tagValue;
    }
}
