/*
 * Writes the Analytics app version code, timestamp and retry count, each encrypted, under the keys
 * that AnalyticsSettings reads back.
 */
package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

public final class AnalyticsEditor extends BaseEditor implements ClickBuilder
{
	AnalyticsEditor(@NonNull DataBuilder delegate)
	{
		super(delegate);
	}

	public AnalyticsEditor setAppVersionCode(int appVersionCode)
	{
		put("AppVersionCode", appVersionCode, true);
		return this;
	}

	public AnalyticsEditor setTimestamp(long timestamp)
	{
		put("Timestamp", timestamp, true);
		return this;
	}

	/**
	 * Returns DataBuilder rather than AnalyticsEditor, so a chain continued after this call sees
	 * only DataBuilder methods.
	 */
	public DataBuilder setRetry(int retry)
	{
		put("retry", retry, true);
		return this;
	}
}
