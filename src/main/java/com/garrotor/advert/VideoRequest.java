/*
 * Adds video-ad keys to the shared request URL. buildRequestUri lets VerveRequest build everything
 * first, then appends any duration bounds that are set, one videoMime per MIME type, and the
 * delivery, skip, placement, autoplay and audio settings. appendTypeParams supplies the VAST
 * version as cc and the ad unit, and the fields follow the base class's in the parcel.
 */
package com.garrotor.advert;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.vast.VastTypes;
import com.garrotor.advert.vast.VastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class VideoRequest extends VerveRequest {

    /**
     * The keys this class appends; isValidCustomKey rejects a custom key that matches any of them,
     * regardless of case.
     */
    static final List<String> VIDEO_PARAMS = Arrays.asList("duration", "minDuration", "maxDuration", "videoMime", "deliveryType", "skip", "autoPlay",
            "audioOnStart", "videoPlacement");
    /**
     * Null means this bound is not sent.
     */
    protected Integer duration;
    protected Integer minDuration;
    protected Integer maxDuration;
    /**
     * Each entry becomes its own videoMime key; VerveRequest's duplicate check lets that key
     * repeat.
     */
    protected List<Integer> mimeTypes;
    protected int deliveryType = 1;
    protected boolean skip;
    protected boolean autoPlay = true;
    protected boolean audioOnStart = false;
    /**
     * Sent as a name through VastTypes.PlacementType.
     */
    @IntRange(from = 0, to = 4)
    private int placementType = 4;
    /**
     * The only allowed value is 2, which is sent as cc.
     */
    @IntRange(from = 2, to = 2)
    private int vastVersion = 2;

    public VideoRequest() {
    }

    protected VideoRequest(Parcel parcel) {
        super(parcel);
        // readValue pairs with writeValue, so a null bound comes back null.
        duration = (Integer) parcel.readValue(Integer.class.getClassLoader());
        minDuration = (Integer) parcel.readValue(Integer.class.getClassLoader());
        maxDuration = (Integer) parcel.readValue(Integer.class.getClassLoader());
        // A list written as null reads back empty, which yields the same URL.
        mimeTypes = new ArrayList<>();
        parcel.readList(mimeTypes, Integer.class.getClassLoader());
        deliveryType = parcel.readInt();
        skip = parcel.readByte() != 0;
        autoPlay = parcel.readByte() != 0;
        audioOnStart = parcel.readByte() != 0;
        placementType = parcel.readInt();
        vastVersion = parcel.readInt();

    }

    @Override
    protected Uri.Builder buildRequestUri(String serverUrl, @Nullable String pendingState, HttpConnector.ConnectionOptions connectionOptions, @NonNull Context context) throws Exception {
        // Runs first, so these keys follow the type and session keys in the URL.
        final Uri.Builder uri = super.buildRequestUri(serverUrl, pendingState, connectionOptions, context);

        if (duration != null) {
            uri.appendQueryParameter("duration", String.valueOf(duration));
        }
        if (minDuration != null) {
            uri.appendQueryParameter("minDuration", String.valueOf(minDuration));
        }
        if (maxDuration != null) {
            uri.appendQueryParameter("maxDuration", String.valueOf(maxDuration));
        }
        if (mimeTypes != null) {
            for (Integer mimeType : mimeTypes) {
                uri.appendQueryParameter("videoMime", VastTypes.VideoMimeType.toMimeType(mimeType));
            }
        }
        // Unlike the bounds, these keys are sent on every request, with their defaults if never
        // set.
        uri.appendQueryParameter("deliveryType", VastTypes.DeliveryType.deliveryTypeName(deliveryType));
        uri.appendQueryParameter("skip", String.valueOf(skip));
        uri.appendQueryParameter("videoPlacement", VastTypes.PlacementType.toPlacementName(placementType));
        uri.appendQueryParameter("autoPlay", String.valueOf(autoPlay));
        uri.appendQueryParameter("audioOnStart", String.valueOf(audioOnStart));

        return uri;
    }

    @Override
    protected void appendTypeParams(Uri.Builder uri) {
        uri.appendQueryParameter("cc", VastTypes.VastVersionName.toVastVersionString(vastVersion));
        appendAdUnit(uri, "vastlinear");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setDuration(int duration) {
        // An unsupported value is ignored, and the earlier value, or null, stays.
        if (VastUtils.isDeviceDurationSupported(duration)) {
            this.duration = duration;
        }
    }

    public void setMinDuration(int minDuration) {
        if (VastUtils.isDeviceDurationSupported(minDuration)) {
            this.minDuration = minDuration;
        }
    }

    public void setMaxDuration(int maxDuration) {
        if (VastUtils.isDeviceDurationSupported(maxDuration)) {
            this.maxDuration = maxDuration;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Same order as the Parcel constructor; changing one means changing the other.
        dest.writeValue(duration);
        dest.writeValue(minDuration);
        dest.writeValue(maxDuration);
        dest.writeList(mimeTypes);
        dest.writeInt(deliveryType);
        dest.writeByte((byte) (skip ? 1 : 0));
        dest.writeByte((byte) (autoPlay ? 1 : 0));
        dest.writeByte((byte) (audioOnStart ? 1 : 0));
        dest.writeInt(placementType);
        dest.writeInt(vastVersion);
    }
}
