package com.garrotor.advert.settings;

import android.content.Context;

import androidx.annotation.NonNull;

public final class PayloadManagerSettings extends BaseSettings<PayloadManagerEditor>
{
	/**
	 * 
	 * This constructor is called from SettingsProvider. Do NOT create an instance directly from outside code.
	 * 
	 * @param context the Context to use
	 */
	@SuppressWarnings({"WeakerAccess, UnusedDeclaration"})
    PayloadManagerSettings(@NonNull Context context)
	{
		super(context, PayloadManagerEditor.class);
	}

	public boolean isDeliverInBackground()
	{
		return get("PayloadManager.DeliverInBackground", false, true);		
	}

	public int getDeliveryFailCount()
	{
		return get("PayloadManager.DeliveryFailCount", 0, true);
	}

	public long getLastEventTime(int offset) {
		// -1 is returned when no time has been stored for this offset.
		return get("PayloadManager.LastEventTime" + offset, -1L, true);
	}
	
	/**
	 * Gets next event time in absolute milliseconds as per System.currentTimeMillis(), or -1 if no next event.
	 *
	 * @param offset The offset of the alarm.
	 */
	public long getNextEventTime(int offset)
	{
		return get("PayloadManager.NextEventTime" + offset, -1L, true);
	}
	
	/**
	 * Returns the amount of milliseconds until the next event, or the stored non-positive value if there is none.
	 *
	 * @param offset The offset of the alarm.
	 */
	public long getMillisUntilNextEvent(int offset)
	{
		final long next = getNextEventTime(offset);
		// Only a positive stored time is turned into a relative delay; the delay is negative once
		// that time has passed.
		return (next > 0) ? (next - System.currentTimeMillis()) : next;
	}
	
	public boolean isLatEnabled(int index)
	{
		// Defaults to false, so an index that was never set or has been cleared reads as disabled.
		return get("PayloadHandler.LAT" + index, false, true);
	}

	@Override
	String getPreferencesName() {
		return "PayloadManager.Settings";
	}

	@Override
	String getEncryptionKey() {
		return "gfhhgfajklsa";
	}
}
