package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * Stores the Analytics app version code, timestamp and retry count.
 */
public final class AnalyticsSettings extends BaseSettings<AnalyticsEditor>
{
	/**
	 * 
	 * This constructor is called from BaseSettingsProvider. Do NOT create an instance directly from outside code.
	 * 
	 * @param context the Context to use
	 */
	AnalyticsSettings(@NonNull Context context)
	{
		super(context, AnalyticsEditor.class);
	}

	public int getAppVersionCode()
	{
		// -1 marks that no app version code has been stored.
		return get("AppVersionCode", -1, true);
	}

	public long getTimestamp()
	{
		return get("Timestamp", 0L, true);
	}

	public int getRetry()
	{
		// 0 when no retry count has been stored.
		return get("retry", 0, true);
	}

	@Override
	String getPreferencesName() {
		return "Analytics";
	}

	@Override
	String getEncryptionKey() {
		return "dsajkfjklwqe";
	}
}
