/*
 * Marker extending DataBuilder, adding no methods of its own.
 */
package com.garrotor.advert.settings;

interface SlotBuilder extends DataBuilder {

}
