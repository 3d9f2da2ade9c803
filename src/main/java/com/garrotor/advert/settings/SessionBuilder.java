/*
 * Empty interface over raw DataBuilder; implementers supply all storage behaviour.
 */
package com.garrotor.advert.settings;

interface SessionBuilder extends DataBuilder {

}
