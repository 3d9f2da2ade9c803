package com.garrotor.advert.mediation;

import com.garrotor.advert.AdRequest;
import com.garrotor.advert.Category;
import com.garrotor.advert.vast.VideoAdRequest;

/**
 * What an app hands a mediation adapter for its ads: the keyword, the category and the video
 * flags. A MoPub app puts it into the local extras under {@link #KEY}; see
 * {@link com.garrotor.advert.internal.AdvertUtils#buildExtras}.
 */
public class VerveExtras {

	/**
	 * The key the extras stand under, in the local extras of a MoPub request and in the custom
	 * event bundle of a DFP request (the key VerveDFPCustomEvent reads).
	 */
	public static final String KEY = "Verve Ad Network";

	/**
	 * Package-private so DFPExtras can write and read them in its parcel code; all four may be
	 * null.
	 */
	String adKeyword;
	Category category;
	/**
	 * Boolean, not boolean: null means unset and leaves the choice to the ad.
	 */
	Boolean audioOnStart;
	Boolean allowVideoAutoPlay;

	public String getAdKeyword() {
		return adKeyword;
	}

	public void setAdKeyword(String adKeyword) {
		this.adKeyword = adKeyword;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	/**
	 * @return whether the video starts with audio on, or null for the ad's own default
	 */
	public Boolean getAudioOnStart() {
		return audioOnStart;
	}

	public void setAudioOnStart(Boolean audioOnStart) {
		this.audioOnStart = audioOnStart;
	}

	/**
	 * @return whether the video may play on its own, or null for the ad's own default
	 */
	public Boolean getAllowVideoAutoPlay() {
		return allowVideoAutoPlay;
	}

	public void setAllowVideoAutoPlay(Boolean allowVideoAutoPlay) {
		this.allowVideoAutoPlay = allowVideoAutoPlay;
	}

	/**
	 * @return a display request of the category, if one is set (the adapter gives the ad its keyword)
	 */
	public AdRequest createAdRequest() {
		AdRequest request = new AdRequest();
		// Without a category the request keeps its own default; the keyword is never set here.
		if (category != null) {
			request.setCategory(category);
		}
		return request;
	}

	/**
	 * @return a video request of the category, if one is set (the adapter gives the ad its keyword)
	 */
	public VideoAdRequest createVideoRequest() {
		// Same rule as createAdRequest, for video.
		VideoAdRequest request = new VideoAdRequest();
		if (category != null) {
			request.setCategory(category);
		}
		return request;
	}
}
