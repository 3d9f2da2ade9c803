package com.garrotor.advert.settings;

/**
 * Marker type for the API data builder; it adds nothing to DataBuilder.
 */
interface VerveApiEditorApi extends DataBuilder {

}
