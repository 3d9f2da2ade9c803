package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;

/**
 * The context and the loaded ad that each ad format keeps.
 *
 * @param <T> the loaded ad
 */
public abstract class BaseAd<T> {

	protected Context context;

	protected T ad;

	protected BaseAd(Context context) {
		this.context = context;
	}

	/**
	 * A context is valid while it exists and, for an activity, while that activity is not finishing.
	 */
	boolean hasValidContext(Context context) {
		// A finishing activity counts as invalid, so no ad is shown on a closing screen. Other
		// contexts only need to exist.
		return context != null && !(context instanceof Activity && ((Activity) context).isFinishing());
	}
}
