package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A VAST MediaFile. The accessors keep the names that the parser and the media-file choice call
 * them by; each field's comment says which attribute it holds.
 */
class MediaFile implements Parcelable {

    private String id;
    /** The delivery type ({@link VastTypes.DeliveryType}: 0 streaming, 1 progressive). */
    private int bitrate;
    /** The MIME type, e.g. "video/mp4". */
    private String url;
    /** The bitrate in kbps. */
    private int width;
    /** The width in pixels. */
    private int height;
    /** The height in pixels. */
    private int minBitrate;
    private boolean scalable;
    private String apiFramework;
    /** The maintainAspectRatio attribute. */
    private boolean progressive;
    /** The URL of the media, the element's text. */
    private String value;

    MediaFile() {
    }

    private MediaFile(Parcel in) {
        id = in.readString();
        bitrate = in.readInt();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        minBitrate = in.readInt();
        scalable = in.readByte() != 0;
        apiFramework = in.readString();
        progressive = in.readByte() != 0;
        value = in.readString();
    }

    void setId(String id) {
        this.id = id;
    }

    int getBitrate() {
        return bitrate;
    }

    void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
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

    int getMinBitrate() {
        return minBitrate;
    }

    void setMinBitrate(int minBitrate) {
        this.minBitrate = minBitrate;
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

    void setProgressive(boolean progressive) {
        this.progressive = progressive;
    }

    String getValue() {
        return value;
    }

    void setValue(String value) {
        this.value = value;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(bitrate);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(minBitrate);
        dest.writeByte((byte) (scalable ? 1 : 0));
        dest.writeString(apiFramework);
        dest.writeByte((byte) (progressive ? 1 : 0));
        dest.writeString(value);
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
