/*
 * Marker interface extending raw DataBuilder with no further members.
 */
package com.garrotor.advert.settings;

interface DeviceBuilder extends DataBuilder {

}
