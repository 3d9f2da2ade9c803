/*
 * Adds no methods; everything comes from the DataBuilder contract.
 */
package com.garrotor.advert.settings;

interface EventBuilder extends DataBuilder {

}
