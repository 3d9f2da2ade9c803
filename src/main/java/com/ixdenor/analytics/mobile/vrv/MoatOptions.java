package com.ixdenor.analytics.mobile.vrv;

/**
 * Every flag is a public mutable field, read by whatever code receives the options.
 */
public class MoatOptions {

    /**
     * The MoatOptions class contains options for configuring the Moat mobile analytics.
     */

    /**
     * Whether collection of the advertising id is disabled.
     */
    public boolean disableAdIdCollection = false;

    /**
     * True means tracking ads played by Google Mobile Ads SDK will take place automatically.
     */
    public boolean autoTrackGMAInterstitials = false;

    /**
     * Defaults to true, unlike the other flags here, which default to false.
     */
    @Deprecated
    public boolean disableLocationServices = true;

    /**
     * Enable debug logging.
     */
    public boolean loggingEnabled = false;

}
