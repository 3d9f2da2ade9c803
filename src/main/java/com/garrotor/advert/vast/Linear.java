package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A VAST Linear creative: skip offset, duration, media files, clicks and tracking events.
 */
class Linear implements Parcelable {

    private SkipOffset skipOffset;
    /** The AdParameters text. */
    private String adParameters;
    private long duration;
    private List<MediaFile> mediaFiles;
    private List<VideoClick> videoClicks;
    private List<Tracking> trackings;

    Linear() {
    }

    /**
     * Reads in the exact order of writeToParcel. A field added on one side only shifts every later
     * read.
     */
    private Linear(Parcel in) {
        // A presence byte comes before the SkipOffset, because a null SkipOffset writes nothing.
        skipOffset = in.readByte() != 0 ? SkipOffset.CREATOR.createFromParcel(in) : null;
        adParameters = in.readString();
        duration = in.readLong();
        mediaFiles = in.createTypedArrayList(MediaFile.CREATOR);
        videoClicks = in.createTypedArrayList(VideoClick.CREATOR);
        trackings = in.createTypedArrayList(Tracking.CREATOR);
    }

    SkipOffset getSkipOffset() {
        return skipOffset;
    }

    void setSkipOffset(SkipOffset skipOffset) {
        this.skipOffset = skipOffset;
    }

    void setAdParameters(String adParameters) {
        this.adParameters = adParameters;
    }

    /**
     * @return the duration in milliseconds, 0 when the VAST gave none
     */
    long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    List<MediaFile> getMediaFiles() {
        return mediaFiles;
    }

    void setMediaFiles(List<MediaFile> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    List<VideoClick> getVideoClicks() {
        return videoClicks;
    }

    void setVideoClicks(List<VideoClick> videoClicks) {
        this.videoClicks = videoClicks;
    }

    List<Tracking> getTrackings() {
        return trackings;
    }

    void setTrackings(List<Tracking> trackings) {
        this.trackings = trackings;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (skipOffset != null ? 1 : 0));
        if (skipOffset != null) {
            skipOffset.writeToParcel(dest, flags);
        }
        dest.writeString(adParameters);
        dest.writeLong(duration);
        // A null list round-trips as null, not as an empty list, so readers must check the lists
        // for null.
        dest.writeTypedList(mediaFiles);
        dest.writeTypedList(videoClicks);
        dest.writeTypedList(trackings);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final Parcelable.Creator<Linear> CREATOR = new Parcelable.Creator<Linear>() {

        @Override
        public Linear createFromParcel(Parcel source) {
            return new Linear(source);
        }

        @Override
        public Linear[] newArray(int size) {
            return new Linear[size];
        }
    };
}
