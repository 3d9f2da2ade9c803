package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VAST MediaFile: the attributes of the element and, as its URL, the element's text.
 */
class MediaFile implements Parcelable {

    private String id;
    /** The delivery type ({@link VastTypes.DeliveryType}: 0 streaming, 1 progressive). */
    private int delivery;
    /** The MIME type, e.g. "video/mp4". */
    private String type;
    /** The bitrate in kbps. */
    private int bitrate;
    /** The width in pixels. */
    private int width;
    /** The height in pixels. */
    private int height;
    private boolean scalable;
    private String apiFramework;
    /** The maintainAspectRatio attribute. */
    private boolean maintainAspectRatio;
    /** The URL of the media, the element's text. */
    private String url;

    MediaFile() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; the two must change together.
     */
    private MediaFile(Parcel in) {
        id = in.readString();
        delivery = in.readInt();
        type = in.readString();
        bitrate = in.readInt();
        width = in.readInt();
        height = in.readInt();
        // Booleans travel as one byte each, 1 for true, matching writeToParcel.
        scalable = in.readByte() != 0;
        apiFramework = in.readString();
        maintainAspectRatio = in.readByte() != 0;
        url = in.readString();
    }

    void setId(String id) {
        this.id = id;
    }

    int getDelivery() {
        return delivery;
    }

    void setDelivery(int delivery) {
        this.delivery = delivery;
    }

    String getType() {
        return type;
    }

    void setType(String type) {
        this.type = type;
    }

    int getBitrate() {
        return bitrate;
    }

    void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    int getWidth() {
        return width;
    }

    void setWidth(int width) {
        this.width = width;
    }

    int getHeight() {
        return height;
    }

    void setHeight(int height) {
        this.height = height;
    }

    boolean isScalable() {
        return scalable;
    }

    void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    String getApiFramework() {
        return apiFramework;
    }

    void setApiFramework(String apiFramework) {
        this.apiFramework = apiFramework;
    }

    void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(delivery);
        dest.writeString(type);
        dest.writeInt(bitrate);
        dest.writeInt(width);
        dest.writeInt(height);
        // The order must match the Parcel constructor; booleans are written as 1 or 0.
        dest.writeByte((byte) (scalable ? 1 : 0));
        dest.writeString(apiFramework);
        dest.writeByte((byte) (maintainAspectRatio ? 1 : 0));
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<MediaFile>() {

        @Override
        public MediaFile createFromParcel(Parcel source) {
            return new MediaFile(source);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };
}
