package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A URI of a VAST element together with the element's id attribute (which may be null).
 */
public class BaseUriId implements Parcelable {

    private String id;
    private String uri;

    BaseUriId(String id, String uri) {
        this.id = id;
        this.uri = uri;
    }

    /**
     * Reads in the order writeToParcel writes: id first, then uri. Changing one side without the
     * other swaps the two fields.
     */
    protected BaseUriId(Parcel in) {
        id = in.readString();
        uri = in.readString();
    }

    public String getUri() {
        return uri;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor.
        dest.writeString(id);
        dest.writeString(uri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BaseUriId> CREATOR = new Parcelable.Creator<BaseUriId>() {

        @Override
        public BaseUriId createFromParcel(Parcel source) {
            return new BaseUriId(source);
        }

        @Override
        public BaseUriId[] newArray(int size) {
            return new BaseUriId[size];
        }
    };
}
