package com.garrotor.advert.vast;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A VAST ad ready to play: the inline Linear with its chosen media file, and the URLs gathered
 * from it and from every wrapper around it.
 */
public class VideoAd implements Parcelable {

    /**
     * Not written to the parcel, so an ad read from a parcel starts with no macro values set.
     */
    final Macros macros = new Macros();

    /** The Impression URLs. */
    private List<BaseUriId> impressions = new ArrayList<>();
    /** The Error URLs. */
    private ArrayList<String> errorUrls = new ArrayList<>();
    /** The inner XML of the Extension elements. */
    private ArrayList<String> extensions = new ArrayList<>();
    /** The ids of the Ad elements. */
    private ArrayList<String> adIds = new ArrayList<>();
    /** Click URIs by {@link VastTypes.ClickType}. */
    private HashMap<Integer, List<String>> clickMap = new HashMap<>();
    /** Tracking URLs by {@link VastTypes.TrackingEvent}. */
    private HashMap<Integer, List<String>> trackingMap = new HashMap<>();
    private Linear linear;
    private MediaFile mediaFile;
    private boolean allowAutoPlay;
    private boolean allowAudioOnStart;

    public VideoAd() {
    }

    @SuppressWarnings("unchecked")
    protected VideoAd(Parcel in) {
        impressions = in.createTypedArrayList(BaseUriId.CREATOR);
        errorUrls = in.createStringArrayList();
        extensions = in.createStringArrayList();
        adIds = in.createStringArrayList();
        // Read with this class loader because the maps hold Integer keys and List values written
        // by writeMap.
        clickMap = in.readHashMap(VideoAd.class.getClassLoader());
        trackingMap = in.readHashMap(VideoAd.class.getClassLoader());
        // Presence bytes come first, because a null Linear or MediaFile writes nothing else.
        linear = in.readByte() != 0 ? Linear.CREATOR.createFromParcel(in) : null;
        mediaFile = in.readByte() != 0 ? MediaFile.CREATOR.createFromParcel(in) : null;
        allowAutoPlay = in.readByte() != 0;
        allowAudioOnStart = in.readByte() != 0;
    }

    void addImpressions(List<BaseUriId> uris) {
        // Null lists are ignored. Otherwise the URLs are appended, so those of every wrapper and
        // of the inline ad accumulate.
        if (uris != null) {
            impressions.addAll(uris);
        }
    }

    List<BaseUriId> getImpressions() {
        return impressions;
    }

    void addErrorUrl(String url) {
        // Null and empty URLs are skipped.
        if (url != null && !url.isEmpty()) {
            errorUrls.add(url);
        }
    }

    List<String> getErrorUrls() {
        return errorUrls;
    }

    void addExtensions(List<String> extensionXml) {
        if (extensionXml != null) {
            extensions.addAll(extensionXml);
        }
    }

    List<String> getExtensions() {
        return extensions;
    }

    void addAdId(String adId) {
        // Only null is skipped; an empty id is kept and shows up as an empty item in getAdIds().
        if (adId != null) {
            adIds.add(adId);
        }
    }

    /**
     * @return the ad ids, comma-separated
     */
    String getAdIds() {
        return VastUtils.joinWithCommas(adIds);
    }

    void addVideoClicks(List<VideoClick> clicks) {
        if (clicks != null) {
            for (VideoClick click : clicks) {
                // Duplicate URIs are kept, once per click that carries them.
                add(clickMap, click.getClickType(), click.getUri());
            }
        }
    }

    HashMap<Integer, List<String>> getClickMap() {
        return clickMap;
    }

    void addTrackings(List<Tracking> trackings) {
        if (trackings != null) {
            for (Tracking tracking : trackings) {
                // Event names are turned into keys here, so all names that parse to the same event
                // share one list.
                add(trackingMap, VastTypes.TrackingEvent.parseTrackingEvent(tracking.getEvent()), tracking.getUrl());
            }
        }
    }

    HashMap<Integer, List<String>> getTrackingMap() {
        return trackingMap;
    }

    /**
     * Creates the list on the first URL for a key, so a key in the map always has at least one
     * URL.
     */
    private static void add(HashMap<Integer, List<String>> map, int key, String url) {
        List<String> urls = map.get(key);
        if (urls == null) {
            urls = new ArrayList<>();
            map.put(key, urls);
        }
        urls.add(url);
    }

    Linear getLinear() {
        return linear;
    }

    void setLinear(Linear linear) {
        this.linear = linear;
    }

    MediaFile getMediaFile() {
        return mediaFile;
    }

    void setMediaFile(MediaFile mediaFile) {
        this.mediaFile = mediaFile;
    }

    boolean isAllowAutoPlay() {
        return allowAutoPlay;
    }

    void setAllowAutoPlay(boolean allowAutoPlay) {
        this.allowAutoPlay = allowAutoPlay;
    }

    boolean isAllowAudioOnStart() {
        return allowAudioOnStart;
    }

    void setAllowAudioOnStart(boolean allowAudioOnStart) {
        this.allowAudioOnStart = allowAudioOnStart;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor; the presence bytes below must come before
        // the optional objects.
        dest.writeTypedList(impressions);
        dest.writeStringList(errorUrls);
        dest.writeStringList(extensions);
        dest.writeStringList(adIds);
        dest.writeMap(clickMap);
        dest.writeMap(trackingMap);
        dest.writeByte((byte) (linear != null ? 1 : 0));
        if (linear != null) {
            linear.writeToParcel(dest, flags);
        }
        dest.writeByte((byte) (mediaFile != null ? 1 : 0));
        if (mediaFile != null) {
            mediaFile.writeToParcel(dest, flags);
        }
        dest.writeByte((byte) (allowAutoPlay ? 1 : 0));
        dest.writeByte((byte) (allowAudioOnStart ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<VideoAd> CREATOR = new Parcelable.Creator<VideoAd>() {

        @Override
        public VideoAd createFromParcel(Parcel source) {
            return new VideoAd(source);
        }

        @Override
        public VideoAd[] newArray(int size) {
            return new VideoAd[size];
        }
    };
}
