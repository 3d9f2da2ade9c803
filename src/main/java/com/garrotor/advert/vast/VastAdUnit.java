package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Object representation of the VAST ad
 */

public class VastAdUnit {

    /**
     * The type of the ad.
     */
    private NameValuePair type;

    /**
     * The click through URL.
     */
    private String clickThroughUrl;

    /**
     * This is the URL for the video.
     */
    private String mediaUrl;

    /**
     * This is the duration of the ad.
     */
    private String duration;

    /**
     * The ad system.
     */
    private String adSystem;

    /**
     * The title of the ad.
     */
    private String adTitle;

    /**
     * Whether this ad is active
     */
    private boolean active;

    /**
     * List of impression URLs that need to be fired.
     */
    private List<BaseUriId> impressions;

    /**
     * List of the media files that are associated with this ad
     */
    private List<VastCreative> mediaFiles;

    /**
     * List of error urls
     */
    private List<String> errorUrls;


    /**
     * Package private constructor.
     */
    VastAdUnit() {
        // The fields stay unset until the parser fills them in. The lists stay null until they are
        // set.
        super();
    }

    /**
     * Set the clickthrough URL.  This could be null.
     * @param clickThroughUrl the clickthrough url
     */
    void setClickThroughUrl(@Nullable String clickThroughUrl) {
        this.clickThroughUrl = clickThroughUrl;
    }

    /**
     * Set the duration of the video
     * @param duration the duration
     */
    void setDuration(String duration) {
        // The duration is stored exactly as given and is not parsed here.
        this.duration = duration;
    }

    /**
     * Set the media URL that should be used to render the video
     * @param mediaUrl the media url
     */
    void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Set the ad system.
     * @param adSystem the ad system.
     */
    void setAdSystem(String adSystem) {
        this.adSystem = adSystem;
    }

    /**
     * Set the title of the ad.
     * @param adTitle title of the ad
     */
    void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    /**
     * Set the type of the ad
     * @param type the name-value pair that indicates the type of the ad.
     */
    void setType(NameValuePair type) {
        this.type = type;
    }

    /**
     * Add a URL to the impressions.
     * @param impression impression URL to fire.
     */
    void addImpression(BaseUriId impression) {
        // The list is created on the first addition, so getImpressions returns null while no
        // impression has been added.
        if (this.impressions == null) {
            this.impressions = new ArrayList<>();
        }
        impressions.add(impression);
    }

    /**
     * Set the media files of this ad.
     * @param mediaFiles the media files of this ad
     */
    void setMediaFiles(List<VastCreative> mediaFiles) {
        this.mediaFiles = mediaFiles;
    }

    /**
     * Set the urls that should be used for error tracking
     * @param errorUrls error urls to track
     */
    void setErrorUrls(List<String> errorUrls) {
        this.errorUrls = errorUrls;
    }

    /**
     * Get a list of the media files
     * @return List of the media files
     */
    @Nullable
    public List<VastCreative> getMediaFiles() {
        // This is null until setMediaFiles is called.
        return mediaFiles;
    }

    /**
     * Returns the URL that is used to deliver the video
     * @return the media url of the video
     */
    public String getMediaUrl() {
        return this.mediaUrl;
    }

    /**
     * Returns the click through URL of the ad
     * @return the click through url of the ad.
     */
    public String getClickThroughUrl() {
        return this.clickThroughUrl;
    }

    /**
     * Get a list of the impressions
     * @return A list including the impressions
     */
    public List<BaseUriId> getImpressions() {
        return this.impressions;
    }

    /**
     * Returns the error urls
     * @return the error urls
     */
    public List<String> getErrorUrls() {
        return this.errorUrls;
    }

    public boolean isWrapper() {
        // A unit counts as a wrapper only when it is a VastTagHolder instance.
        return this instanceof VastTagHolder;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
