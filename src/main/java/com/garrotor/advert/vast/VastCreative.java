package com.garrotor.advert.vast;

import androidx.annotation.Nullable;

/**
 * Only the linear part can be read back; the AdID and id attributes are write-only here.
 */
class VastCreative {

	private String adId;
	private String id;
	private Linear linear;

	void setLinear(Linear linear) {
		this.linear = linear;
	}

	void setAdId(String adId) {
		this.adId = adId;
	}

	void setId(String id) {
		this.id = id;
	}

	@Nullable
	public Linear getLinear() {
		return linear;
	}
}
