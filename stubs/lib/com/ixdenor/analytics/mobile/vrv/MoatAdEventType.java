// Stand-in for the viewability client's MoatAdEventType (not served by any registry): the video events a tracker is
// told about.
package com.ixdenor.analytics.mobile.vrv;

public enum MoatAdEventType {
    AD_EVT_START,
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_STOPPED
}
