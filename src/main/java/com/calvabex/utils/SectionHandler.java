package com.calvabex.utils;

/**
 * The app's news sections.
 */
public class SectionHandler {

    /**
     * One news section and its ad configuration.
     */
    public static class NewsSection {

        /** The section's banner-ad JSON, with the keys of ConfigPrefs.AppPrefs.getBannerAds. */
        public String mBannerAdJson = "";
        /** The section's full-page ad JSON: the banner keys and app_content_freq. */
        public String mInterstitialAdJson = "";
        /** The full-page ad unit for landscape; full-page ads show only when both units are set. */
        public String mDfpFullPageAdLandscape = "";
        /** The full-page ad unit for portrait. */
        public String mDfpFullPageAdPortrait = "";
    }
}
