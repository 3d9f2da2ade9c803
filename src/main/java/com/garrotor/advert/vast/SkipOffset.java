package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The skipoffset attribute of a Linear: a percentage of the duration (-1 when not numeric) or a
 * time offset in milliseconds.
 */
class SkipOffset implements Parcelable {

    /**
     * -1 marks unset for both. An offset or percentage of 0 counts as set.
     */
    private int percentage = -1;
    private long offsetMillis = -1;

    SkipOffset() {
    }

    private SkipOffset(Parcel in) {
        // Reads in the order writeToParcel writes: percentage, then offset.
        percentage = in.readInt();
        offsetMillis = in.readLong();
    }

    void setPercentage(int percentage) {
        this.percentage = percentage;
    }

    void setOffsetMillis(long offsetMillis) {
        this.offsetMillis = offsetMillis;
    }

    /**
     * True when a usable percentage or time offset was given.
     */
    boolean isSet() {
        return percentage >= 0 || offsetMillis >= 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(percentage);
        dest.writeLong(offsetMillis);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final Parcelable.Creator<SkipOffset> CREATOR = new Parcelable.Creator<SkipOffset>() {

        @Override
        public SkipOffset createFromParcel(Parcel source) {
            return new SkipOffset(source);
        }

        @Override
        public SkipOffset[] newArray(int size) {
            return new SkipOffset[size];
        }
    };
}
