package com.garrotor.advert.config;

/**
 * The raw JSON text of each configuration section, keyed by the section names of the response
 * ("location_config" is {@link #location}); {@link SdkConfig#initialize()} builds its settings from them.
 */
class ConfigSections {
    /**
     * Every field holds unparsed JSON text. Each settings class parses its own section from its
     * string.
     */
    String location;
    String battery;
    String device;
    String demographics;
    String settings;
    String heading;
    String processes;
    String suppData;
    String viewability;
    String refresh;
    String log;
    String proxy;
    String templateBaseUrl;
    String applicationDetails;
    String general;
    String integrationDetails;
    String notifications;
    String videoPlayer;
    String vastRequest;
    String vastParsing;
    String videoWifi;
    String videoCellular;
    String networkStatistics;
    String cellularNetwork;
    String creativeError;
    String suppDataError;
    String analyticsApplicationDetails;
    String features;
    String ads;
}
