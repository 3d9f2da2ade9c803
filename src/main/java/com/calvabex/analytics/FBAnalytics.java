package com.calvabex.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvabex.mflib_common.R;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

/**
 * Facebook app events.
 */
public class FBAnalytics {

    /**
     * Event parameter keys.
     */
    public static class Param {
        public static final String AD_TYPE = "ad_type";
        public static final String AD_PROVIDER = "ad_provider";
    }

    /**
     * An event name and its parameters.
     */
    public static class Event {
        final String name;
        final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    /**
     * Collects string parameters for an Event. Adding the same key twice keeps the last value.
     */
    public static class EventBuilder {
        private final String name;
        /**
         * The built Event shares this bundle. Adding after build also changes events already
         * built.
         */
        private final Bundle params = new Bundle();

        public EventBuilder(String eventName) {
            name = eventName;
        }

        public EventBuilder add(String key, String value) {
            params.putString(key, value);
            return this;
        }

        public Event build() {
            return new Event(name, params);
        }
    }

    private static AppEventsLogger logger;

    /**
     * Reads the Facebook app id from resources and, when it is set, starts the Facebook SDK and its
     * app events for this app.
     *
     * @return the app id; "" when none is set, and then events are not logged
     */
    public static synchronized String getAppID(Context context) {
        String appId = context.getString(R.string.facebook_app_id);
        // The logger check makes the SDK start only once, and later calls just return the id. An
        // empty id never starts it.
        if (!TextUtils.isEmpty(appId) && logger == null) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(context.getApplicationContext());
            // activateApp needs the Application, so the application context is cast to it.
            AppEventsLogger.activateApp((Application) context.getApplicationContext());
            logger = AppEventsLogger.newLogger(context.getApplicationContext());
        }
        return appId;
    }

    /**
     * Logs the event, once getAppID has started app events; otherwise it is dropped.
     */
    public static synchronized void logEvent(Event event) {
        if (logger != null) {
            logger.logEvent(event.name, event.params);
        }
    }
}
