package com.garrotor.advert.storage;

import android.content.Context;

import com.garrotor.advert.settings.DataBuilder;

/**
 * A store of string values by key.
 */
public interface Storage {

	/**
	 * @return the value stored under the key, or null
	 */
	String getString(String key);

	/**
	 * @return a new editor of this storage
	 */
	Editor edit(Context context);

	/**
	 * Writes string values; commit() stores them, clear() removes all values.
	 */
	interface Editor extends DataBuilder {
		/**
		 * Returns the editor so calls can be chained; the value is kept until commit() or apply().
		 */
		Editor putString(String key, String value);
	}
}
