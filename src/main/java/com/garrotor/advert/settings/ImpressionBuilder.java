/*
 * Package-private DataBuilder extension with an empty body.
 */
package com.garrotor.advert.settings;

interface ImpressionBuilder extends DataBuilder {

}
