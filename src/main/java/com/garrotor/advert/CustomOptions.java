package com.garrotor.advert;

/**
 * Options an ad view may take for its requests.
 */
public interface CustomOptions {

	/**
	 * Options set here apply to the requests the implementing view makes.
	 */
	void setCustomQuery(String query);

	void setScheme(String scheme);
}
