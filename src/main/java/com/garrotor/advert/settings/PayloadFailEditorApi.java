package com.garrotor.advert.settings;

/**
 * Marker type for the payload failure builder; it adds nothing to DataBuilder.
 */
interface PayloadFailEditorApi extends DataBuilder {

}
