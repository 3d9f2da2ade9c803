/*
 * Static helpers that start a service with a "sign" extra and store or read the partner keyword.
 * Reading checks the cached keyword first, then the registry's support settings, then a value
 * AdvertUtils looks up under "verve_sdk_partner_keyword". Storing writes both the registry and the
 * cache, and both keyword methods are synchronized on the class.
 */
package com.garrotor.advert;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.settings.AdSdkRegistry;

/**
 * Utilities for starting services and storing the partner keyword.
 */
public class ServiceUtils {

	/**
	 * Starts service supplying the sign in the intent.
	 */
	@SuppressWarnings("UnusedReturnValue")
	public static boolean startServiceWithSign(Context context, String sign, Intent intent) {
		// When the user has opted out, the service is not started and false is returned.
		if (AdvertUtils.isOptedOut(context)) return false;

		try {
			intent.putExtra("sign", sign);
			ComponentName name = context.getApplicationContext().startService(intent);
			// startService returns null when no matching service exists, and any exception also
			// yields false.
			return name != null;
		} catch (Exception e) {
			return false;
		}
	}

	@Keep
	@WorkerThread
	static synchronized void storePartnerKeyword(@NonNull Context context, String partnerKeyword) {
		// Empty keywords are ignored, so this method never overwrites a stored keyword with an
		// empty one.
		if (!AdvertUtils.isEmpty(partnerKeyword)) {
			AdSdkRegistry adSdkRegistry = VerveAdSDK.getRegistry(context);
			if (adSdkRegistry != null) {
				adSdkRegistry.createSupportSettings(context).edit(context).setPartnerKeyword(partnerKeyword).commit();
			}

			VerveAdSDK.cachePartnerKeyword(partnerKeyword);
		}
	}

	@Nullable
	public static synchronized String getPartnerKeyword(@NonNull Context context) {
		String partnerKeyword = VerveAdSDK.getCachedPartnerKeyword();
		// The fallback result is not cached here, so each call with an empty cache repeats the
		// registry and value lookups.
		if (partnerKeyword == null) {
			String partnerKeywordFromRegistry = null;
			AdSdkRegistry adSdkRegistry = VerveAdSDK.getRegistry(context);
			if (adSdkRegistry != null) {
				partnerKeywordFromRegistry = adSdkRegistry.createSupportSettings(context).getPartnerKeyword();
			}
			return TextUtils.isEmpty(partnerKeywordFromRegistry) ?
				AdvertUtils.getStringValue(context, "verve_sdk_partner_keyword") : partnerKeywordFromRegistry;
		}
		return partnerKeyword;
	}
}
