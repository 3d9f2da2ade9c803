/*
 * Declares nothing beyond DataBuilder's put, commit and clear operations.
 */
package com.garrotor.advert.settings;

interface LocationBuilder extends DataBuilder {

}
