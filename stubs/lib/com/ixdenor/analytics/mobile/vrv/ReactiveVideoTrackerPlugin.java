// Stand-in for the viewability client's ReactiveVideoTrackerPlugin (not served by any registry): the plugin that
// makes a ReactiveVideoTracker for a partner code.
package com.ixdenor.analytics.mobile.vrv;

public class ReactiveVideoTrackerPlugin implements MoatPlugin<ReactiveVideoTracker> {

    private final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    /**
     * The tracker.
     */
    @Override
    public ReactiveVideoTracker a() {
        return new ReactiveVideoTracker(partnerCode);
    }

    /**
     * The tracker to use when a() fails; the stand-in has only the one kind.
     */
    @Override
    public ReactiveVideoTracker b() {
        return new ReactiveVideoTracker(partnerCode);
    }
}
