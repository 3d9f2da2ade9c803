package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VAST Tracking element: the name of its event (e.g. "start") and the URL fired for it.
 */
class Tracking implements Parcelable {

    private String event;
    private String url;

    Tracking(String event, String url) {
        // The event is the raw name. VideoAd.addTrackings turns it into a VastTypes.TrackingEvent
        // key.
        this.event = event;
        this.url = url;
    }

    private Tracking(Parcel in) {
        // Reads in the order writeToParcel writes: event, then url.
        event = in.readString();
        url = in.readString();
    }

    String getEvent() {
        return event;
    }

    String getUrl() {
        return url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(event);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final Parcelable.Creator<Tracking> CREATOR = new Parcelable.Creator<Tracking>() {

        @Override
        public Tracking createFromParcel(Parcel source) {
            return new Tracking(source);
        }

        @Override
        public Tracking[] newArray(int size) {
            return new Tracking[size];
        }
    };
}
