package com.garrotor.advert.settings;

/**
 * Marker type for the support data builder; it adds nothing to DataBuilder.
 */
interface SupportEditorApi extends DataBuilder {

}
