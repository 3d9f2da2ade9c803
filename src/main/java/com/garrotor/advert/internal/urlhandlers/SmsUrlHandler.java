package com.garrotor.advert.internal.urlhandlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.OnLeaveApplicationListener;

/**
 * Opens sms: urls in the messaging app.
 */
public class SmsUrlHandler extends UrlHandler {

	public SmsUrlHandler(@NonNull Context context, @Nullable OnLeaveApplicationListener leaveListener) {
		super(context, leaveListener);
	}

	@Override
	public boolean handleUrl(@NonNull String url) {
		// Only sms: matches; smsto: or mms: urls fall through and return false.
		return hasScheme(url, "sms") && startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
	}
}
