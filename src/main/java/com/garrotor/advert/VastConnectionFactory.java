package com.garrotor.advert;

import android.content.Context;

import androidx.annotation.Nullable;

import com.garrotor.advert.internal.HttpConnector;
import com.garrotor.advert.vast.VideoAdRequest;

import java.net.HttpURLConnection;

/**
 * Opens the connection of a VAST request, whose URL the request builds from the base URL.
 */
public final class VastConnectionFactory {

	private VastConnectionFactory() {
	}

	public static HttpURLConnection create(VideoAdRequest request, String baseUrl, HttpConnector.ConnectionOptions options,
			@Nullable Context context) throws Exception {
		// The request must be a VideoRequest; any other VideoAdRequest throws ClassCastException
		// here.
		return ((VideoRequest) request).openConnection(baseUrl, null, options, context);
	}
}
