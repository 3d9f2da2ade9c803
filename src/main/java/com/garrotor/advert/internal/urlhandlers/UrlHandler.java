package com.garrotor.advert.internal.urlhandlers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.OnLeaveApplicationListener;

/**
 * Opens the urls of one kind in an app outside the SDK.
 */
public abstract class UrlHandler {

	private final Context context;
	@Nullable
	private final OnLeaveApplicationListener leaveListener;

	UrlHandler(@NonNull Context context, @Nullable OnLeaveApplicationListener leaveListener) {
		this.context = context;
		this.leaveListener = leaveListener;
	}

	/**
	 * @return {@code true} if the url is of this handler's kind and an app was started for it
	 */
	public abstract boolean handleUrl(@NonNull String url);

	static boolean hasScheme(@NonNull String url, @NonNull String scheme) {
		// Compares in any case; a url without a scheme gives null, which never equals, so it never
		// matches.
		return scheme.equalsIgnoreCase(Uri.parse(url).getScheme());
	}

	/**
	 * Starts the activity for the intent and tells the listener that the user leaves the app.
	 *
	 * @return {@code false} if no app can take the intent
	 */
	boolean startActivity(@NonNull Intent intent) {
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			return false;
		}
		// Reached only after the activity started; a missing app returns false before the listener
		// hears anything.
		if (leaveListener != null) {
			leaveListener.onLeaveApplication();
		}
		return true;
	}
}
