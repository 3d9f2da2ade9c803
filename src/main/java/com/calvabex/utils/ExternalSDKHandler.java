package com.calvabex.utils;

/**
 * Lets the host app or an external SDK follow the main ("default") activity's lifecycle and add its
 * own sections. The host registers it through MFApp.setExternalSDKHandler.
 */
public interface ExternalSDKHandler {

    /**
     * These four follow the default activity's onCreate, onResume, onPause and onDestroy.
     */
    void onCreateDefaultActivity();

    void onResumeDefaultActivity();

    void onPauseDefaultActivity();

    void onDestroyDefaultActivity();

    /**
     * @return the sections to add, or null for none
     */
    SectionHandler.NewsSection[] createSections();

    void onSectionSelected(SectionHandler.NewsSection section);
}
