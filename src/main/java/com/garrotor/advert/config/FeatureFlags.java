package com.garrotor.advert.config;

import androidx.annotation.VisibleForTesting;

/**
 * Feature switches read from the features section of the config.
 */
public class FeatureFlags extends BaseSettings {

    private boolean supplementalData;

    private boolean configuration;

    private boolean adcel;

    private boolean jsError;

    private boolean expandAd;

    private boolean mraidDownload;
    private boolean githubVersionCheck;
    private boolean adTrack;
    private boolean appDetailsAnalytics;


    /**
     * Public only so tests can build it; otherwise it is meant to stay package-private.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public FeatureFlags(String config) {
        super(config);
    }

    @Override
    void parseConfig(String config) {
        // supplemental_data is the only flag with false as fallback. Every other flag is on when
        // its key is missing, so an empty section enables all of them but this one.
        supplementalData = JsonUtils.readBoolean(config, "supplemental_data", false);
        configuration = JsonUtils.readBoolean(config, "configuration", true);
        adcel = JsonUtils.readBoolean(config, "adcel", true);
        jsError = JsonUtils.readBoolean(config, "js_error", true);
        expandAd = JsonUtils.readBoolean(config, "expand_ad", true);
        mraidDownload = JsonUtils.readBoolean(config, "mraid_download", true);
        githubVersionCheck = JsonUtils.readBoolean(config, "github_version_check", true);
        adTrack = JsonUtils.readBoolean(config, "ad_track", true);
        appDetailsAnalytics = JsonUtils.readBoolean(config, "app_details_analytics", true);
    }

    public boolean isSupplementalData() {
        return supplementalData;
    }

    public boolean isConfiguration() {
        return configuration;
    }

    public boolean isAdcel() {
        return adcel;
    }

    public boolean isJsError() {
        return jsError;
    }

    public boolean isExpandAd() {
        return expandAd;
    }

    public boolean isMraidDownload() {
        return mraidDownload;
    }

    public boolean isGithubVersionCheck() {
        return githubVersionCheck;
    }

    public boolean isAdTrack() {
        return adTrack;
    }

    public boolean isAppDetailsAnalytics() {
        return appDetailsAnalytics;
    }

    /**
     * A new flag must be added to parseConfig, equals and hashCode together, or equals and
     * hashCode fall out of step.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FeatureFlags that = (FeatureFlags) o;

        if (supplementalData != that.supplementalData) return false;
        if (configuration != that.configuration) return false;
        if (adcel != that.adcel) return false;
        if (jsError != that.jsError) return false;
        if (expandAd != that.expandAd) return false;
        if (mraidDownload != that.mraidDownload) return false;
        if (adTrack != that.adTrack) return false;
        if (appDetailsAnalytics != that.appDetailsAnalytics) return false;
        return githubVersionCheck == that.githubVersionCheck;

    }

    @Override
    public int hashCode() {
        int result = (supplementalData ? 1 : 0);
        result = 31 * result + (configuration ? 1 : 0);
        result = 31 * result + (adcel ? 1 : 0);
        result = 31 * result + (jsError ? 1 : 0);
        result = 31 * result + (expandAd ? 1 : 0);
        result = 31 * result + (mraidDownload ? 1 : 0);
        result = 31 * result + (adTrack ? 1 : 0);
        result = 31 * result + (githubVersionCheck ? 1 : 0);
        result = 31 * result + (appDetailsAnalytics ? 1 : 0);
        return result;
    }
}
