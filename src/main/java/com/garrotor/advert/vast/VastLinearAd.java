/*
 * Plain VAST ad unit type with a package-private constructor.
 */
package com.garrotor.advert.vast;

public class VastLinearAd extends VastAdUnit {
    VastLinearAd() {
    }
}
