package com.garrotor.advert.internal.urlhandlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.OnLeaveApplicationListener;

/**
 * Opens mailto: urls in the email app.
 */
public class EmailUrlHandler extends UrlHandler {

	public EmailUrlHandler(@NonNull Context context, @Nullable OnLeaveApplicationListener leaveListener) {
		super(context, leaveListener);
	}

	@Override
	public boolean handleUrl(@NonNull String url) {
		// The scheme test comes first, so a url of another scheme starts nothing and returns false
		// for the next handler.
		return hasScheme(url, "mailto") && startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
	}
}
