// Stand-in for the viewability client's MoatFactory (not served by any registry): makes the video trackers.
package com.ixdenor.analytics.mobile.vrv;

public class MoatFactory {

    public static MoatFactory create() {
        return new MoatFactory();
    }

    /**
     * The plugin's tracker; when making it throws, the error goes to the error reporter and the
     * plugin's fallback is returned, as MoatAnalytics.getInstance does.
     */
    public <T> T createCustomTracker(MoatPlugin<T> plugin) {
        try {
            return plugin.a();
        } catch (Exception e) {
            n.a(e);
            return plugin.b();
        }
    }

    public NativeVideoTracker createNativeVideoTracker(String partnerCode) {
        return new NativeVideoTracker(partnerCode);
    }
}
