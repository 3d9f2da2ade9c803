package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

/**
 * Only the linear part can be read back; the media and click-through URLs are write-only here.
 */
class VastCreative {

	private String mediaUrl;
	private String clickThroughUrl;
	private Linear linear;

	void setLinear(Linear linear) {
		this.linear = linear;
	}

	void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	void setClickThroughUrl(String clickThroughUrl) {
		this.clickThroughUrl = clickThroughUrl;
	}

	@Nullable
	public Linear getLinear() {
		return linear;
	}
}
