package com.garrotor.advert.internal;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.garrotor.advert.ServiceUtils;
import com.garrotor.advert.vast.VideoAdRequest;

/**
 * Completes a video request with what the app has stored: a request without a partner keyword
 * gets the app's one.
 */
public class AdRequestInfo {

	public void apply(@NonNull VideoAdRequest request, @NonNull Context context) {
		// Only a null or empty keyword is replaced. A keyword the request already carries always
		// wins over the app's one.
		if (TextUtils.isEmpty(request.getPartnerKeyword())) {
			request.setPartnerKeyword(ServiceUtils.getPartnerKeyword(context));
		}
	}
}
