package com.garrotor.advert.vast;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * A wrapper class for Context that serves the audio service from the application context.
 */
class AudioContextWrapper extends ContextWrapper {
	AudioContextWrapper(Context context) {
		super(context);
	}

	/**
	 * Wraps the given context.
	 *
	 * @param context A Context object.
	 * @return A new AudioContextWrapper around the context.
	 */
	static ContextWrapper wrap(Context context) {
		return new AudioContextWrapper(context);
	}

	@Override
	public Object getSystemService(String name) {
		// Only the audio service comes from the application context; every other service goes
		// through the wrapped context.
		if (Context.AUDIO_SERVICE.equals(name)) {
			return getApplicationContext().getSystemService(name);
		}

		return super.getSystemService(name);
	}
}
