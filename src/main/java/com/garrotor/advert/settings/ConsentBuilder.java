/*
 * Package-private marker over DataBuilder, declaring no methods of its own.
 */
package com.garrotor.advert.settings;

interface ConsentBuilder extends DataBuilder {

}
