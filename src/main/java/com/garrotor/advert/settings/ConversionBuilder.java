/*
 * Names a DataBuilder role without adding any methods to it.
 */
package com.garrotor.advert.settings;

interface ConversionBuilder extends DataBuilder {

}
