/*
 * Empty extension of raw DataBuilder, so put and remove return DataBuilder.
 */
package com.garrotor.advert.settings;

interface ClickBuilder extends DataBuilder {

}
