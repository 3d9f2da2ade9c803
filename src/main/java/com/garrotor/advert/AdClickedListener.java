package com.garrotor.advert;

import android.net.Uri;

/**
 * Told when the user clicks an ad.
 */
public interface AdClickedListener {

	/**
	 * @return {@code true} if the click was handled here, {@code false} to let the SDK open it
	 */
	boolean onAdClicked(Ad ad, Uri uri);
}
