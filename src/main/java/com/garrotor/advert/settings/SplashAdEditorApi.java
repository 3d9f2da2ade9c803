package com.garrotor.advert.settings;

/**
 * Marker type for the splash ad builder; it adds nothing to DataBuilder.
 */
interface SplashAdEditorApi extends DataBuilder {

}
