package com.garrotor.advert.internal.urlhandlers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garrotor.advert.OnLeaveApplicationListener;

/**
 * Opens market: urls and Play Store web links in the store app.
 */
public class MarketUrlHandler extends UrlHandler {

	public MarketUrlHandler(@NonNull Context context, @Nullable OnLeaveApplicationListener leaveListener) {
		super(context, leaveListener);
	}

	@Override
	public boolean handleUrl(@NonNull String url) {
		Uri uri = Uri.parse(url);
		boolean storeLink = (hasScheme(url, "http") || hasScheme(url, "https"))
				&& "play.google.com".equalsIgnoreCase(uri.getHost())
				&& uri.getPath() != null && uri.getPath().startsWith("/store/");
		return (hasScheme(url, "market") || storeLink) && startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
