package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Object representation of the VAST ad
 */

public class VastAdUnit {

    /**
     * The ad system and its version.
     */
    private NameValuePair adSystem;

    /**
     * The id of the Ad element.
     */
    private String adId;

    /**
     * The Error URL.
     */
    private String errorUrl;

    /**
     * The Survey URL.
     */
    private String survey;

    /**
     * The title of the ad.
     */
    private String adTitle;

    /**
     * The description of the ad.
     */
    private String description;

    /**
     * Whether this ad is active
     */
    private boolean active;

    /**
     * List of impression URLs that need to be fired.
     */
    private List<BaseUriId> impressions;

    /**
     * List of the creatives of this ad
     */
    private List<VastCreative> creatives;

    /**
     * List of the extensions
     */
    private List<String> extensions;


    /**
     * Package private constructor.
     */
    VastAdUnit() {
        // The fields stay unset until the parser fills them in. The lists stay null until they are
        // set.
        super();
    }

    /**
     * Set the id of the Ad element.  This could be null.
     * @param adId the id of the Ad element
     */
    void setAdId(@Nullable String adId) {
        this.adId = adId;
    }

    /**
     * Set the Survey URL
     * @param survey the Survey URL
     */
    void setSurvey(String survey) {
        // The Survey text is stored exactly as given and is not parsed here.
        this.survey = survey;
    }

    /**
     * Set the Error URL
     * @param errorUrl the Error URL
     */
    void setErrorUrl(String errorUrl) {
        this.errorUrl = errorUrl;
    }

    /**
     * Set the title of the ad.
     * @param adTitle title of the ad
     */
    void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    /**
     * Set the description of the ad.
     * @param description description of the ad
     */
    void setDescription(String description) {
        this.description = description;
    }

    /**
     * Set the ad system.
     * @param adSystem the ad system.
     */
    void setAdSystem(NameValuePair adSystem) {
        this.adSystem = adSystem;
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
     * Set the creatives of this ad.
     * @param creatives the creatives of this ad
     */
    void setCreatives(List<VastCreative> creatives) {
        this.creatives = creatives;
    }

    /**
     * Set the extensions of this ad
     * @param extensions the extensions
     */
    void setExtensions(List<String> extensions) {
        this.extensions = extensions;
    }

    /**
     * Get a list of the creatives
     * @return List of the creatives
     */
    @Nullable
    public List<VastCreative> getCreatives() {
        // This is null until setCreatives is called.
        return creatives;
    }

    /**
     * Returns the Error URL
     * @return the Error URL
     */
    public String getErrorUrl() {
        return this.errorUrl;
    }

    /**
     * Returns the id of the Ad element
     * @return the id of the Ad element.
     */
    public String getAdId() {
        return this.adId;
    }

    /**
     * Get a list of the impressions
     * @return A list including the impressions
     */
    public List<BaseUriId> getImpressions() {
        return this.impressions;
    }

    /**
     * Returns the extensions
     * @return the extensions
     */
    public List<String> getExtensions() {
        return this.extensions;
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
