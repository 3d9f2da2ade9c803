package com.garrotor.advert;

import com.garrotor.advert.vast.VideoAd;

/**
 * The result of a VAST request: the ad on status 0, otherwise an error type (0 no ad or an ad
 * that does not fit the request, 1 network failure, 2 other failure, 3 error status from the
 * server).
 */
public class VideoAdResponse {

	private VideoAd videoAd;
	/**
	 * Status starts at 1, so a response whose status is never set is not treated as success, which
	 * is status 0.
	 */
	private int status = 1;
	private int errorType;
	private String message;

	public VideoAd getVideoAd() {
		return videoAd;
	}

	public void setVideoAd(VideoAd videoAd) {
		this.videoAd = videoAd;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns the value stored by setErrorType; there is no separate error code field.
	 */
	public int getErrorCode() {
		return errorType;
	}

	public void setErrorType(int errorType) {
		this.errorType = errorType;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
