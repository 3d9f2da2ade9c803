/*
 * Holds a click's id and URI, kept by the superclass, plus an int click type, and makes it
 * Parcelable: writeToParcel writes the superclass fields and then the type, the Parcel constructor
 * reads them back in that order, and CREATOR uses that constructor.
 */
package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the data about a triggered click action
 */
public class VideoClick extends BaseUriId {

    private int clickType;

    VideoClick(String id, String uri, int clickType) {
        super(id, uri);
        this.clickType = clickType;
    }

    public int getClickType() {
        return clickType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The type follows the superclass data, so the Parcel constructor must read it after
        // super(in).
        dest.writeInt(clickType);

    }

    protected VideoClick(Parcel in) {
        super(in);
        clickType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoClick> CREATOR = new Parcelable.Creator<VideoClick>() {

        @Override
        public VideoClick createFromParcel(Parcel source) {
            return new VideoClick(source);
        }

        @Override
        public VideoClick[] newArray(int size) {
            return new VideoClick[size];
        }
    };

}
