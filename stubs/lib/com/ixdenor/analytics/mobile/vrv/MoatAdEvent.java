// Stand-in for the viewability client's MoatAdEvent (not served by any registry): one video event, and the two volume
// levels.
package com.ixdenor.analytics.mobile.vrv;

public class MoatAdEvent {

    public static final Double VOLUME_MUTED = 0.0;
    public static final Double VOLUME_UNMUTED = 1.0;

    public final MoatAdEventType eventType;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
    }
}
