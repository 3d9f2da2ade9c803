/*
 * Marker interface adding nothing to DataBuilder's key-value operations.
 */
package com.garrotor.advert.settings;

interface AdRequestBuilder extends DataBuilder {

}
