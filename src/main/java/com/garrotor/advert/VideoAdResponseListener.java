package com.garrotor.advert;

/**
 * Receives the result of a VAST request.
 */
public interface VideoAdResponseListener {

	/**
	 * Called with the response whether it carries an ad or an error type.
	 */
	void onResponse(VideoAdResponse response);
}
