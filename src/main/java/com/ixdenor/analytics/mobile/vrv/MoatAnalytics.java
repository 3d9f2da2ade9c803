package com.ixdenor.analytics.mobile.vrv;

import android.app.Application;

import androidx.annotation.UiThread;

/**
 * The MoatAnalytics class can be used to initialize Moat tracking.
 */
public abstract class MoatAnalytics {
    private static MoatAnalytics instance = null;

    /**
     * Used to initialize the MoatAnalytics instance.
     *
     * @param context The {@link Application}.
     */
    public abstract void start(Application context);

    /**
     * Used to initialize the MoatAnalytics instance.
     *
     * @param options {@link MoatOptions} options to initialize the SDK with.
     * @param context The {@link Application}.
     */
    public abstract void start(MoatOptions options, Application context);

    /**
     * Used to initialize tracking a native display ad.
     *
     * @param partnerCode the partner code used for native display tracking.
     */
    @UiThread
    public abstract void prepareNativeDisplayTracking(String partnerCode);

    /**
     * Gets an instance of the MoatAnalytics class.
     */
    public synchronized static MoatAnalytics getInstance() {
        // The lock on this method makes the null check and the assignment atomic, so concurrent
        // callers share one instance.
        if (instance == null) {
            try {
                // If constructing k throws, the exception is passed to n.a and v.a is used in its
                // place, so callers never receive null.
                instance = new k();
            } catch (Exception e) {
                n.a(e);
                instance = new v.a();
            }
        }
        // Once assigned, the instance is never replaced, even when it is the v.a fallback.
        return instance;
    }
}
