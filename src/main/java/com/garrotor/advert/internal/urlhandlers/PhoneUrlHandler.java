package com.garrotor.advert.internal.urlhandlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.OnLeaveApplicationListener;

/**
 * Opens tel: urls in the dialer.
 */
public class PhoneUrlHandler extends UrlHandler {

	public PhoneUrlHandler(@NonNull Context context, @Nullable OnLeaveApplicationListener leaveListener) {
		super(context, leaveListener);
	}

	@Override
	public boolean handleUrl(@NonNull String url) {
		// ACTION_DIAL only puts the number in the dialer; the user still places the call, so no
		// call permission is needed.
		return hasScheme(url, "tel") && startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
	}
}
