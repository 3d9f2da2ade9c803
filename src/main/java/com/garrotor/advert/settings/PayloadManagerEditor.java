package com.garrotor.advert.settings;

import androidx.annotation.NonNull;

@SuppressWarnings({"UnusedDeclaration", "WeakerAccess"})
public class PayloadManagerEditor extends BaseEditor implements SlotBuilder
{

	@SuppressWarnings({"WeakerAccess, UnusedDeclaration"})
    PayloadManagerEditor(@NonNull DataBuilder delegate)
	{
		super(delegate);
	}

	public PayloadManagerEditor setDeliverInBackground(boolean deliverInBackground)
	{
		put("PayloadManager.DeliverInBackground", deliverInBackground, true);
		return this;
	}

	public PayloadManagerEditor setDeliveryFailCount(int deliveryFailCount)
	{
		put("PayloadManager.DeliveryFailCount", deliveryFailCount, true);
		return this;
	}

	// Each offset gets its own key, e.g. offset 2 writes "PayloadManager.LastEventTime2".
	public PayloadManagerEditor setLastEventTime(int offset, long time) {
		put("PayloadManager.LastEventTime" + offset, time, true);
		return this;
	}

	/**
	 * Sets next event time wait milliseconds from now.
	 *
	 * @param offset The offset of the alarms.
	 * @param wait delay in milliseconds
	 */
	public PayloadManagerEditor setNextEventAfter(int offset, long wait)
	{
		// A from of 0 makes setNextEventTime use the current time as the base.
		return setNextEventTime(offset, 0, wait);
	}

	/**
	 * Sets the next event time to be wait milliseconds after from.
	 *
	 * @param offset The offset of the alarm.
	 * @param from beginning of time in milliseconds as per System.currentTimeMillis()
	 * @param wait delay in milliseconds
	 */
	public PayloadManagerEditor setNextEventTime(int offset, long from, long wait)
	{
		// A non-positive wait is stored as given, without adding from, so 0 or -1 can mark "no
		// next event"; e.g. from 1000 and wait 500 stores 1500.
		if (wait > 0)
		{
			if (from <= 0)
				from = System.currentTimeMillis();

			wait += from;
		}

		put("PayloadManager.NextEventTime" + offset, wait, true);
		return this;
	}

	public PayloadManagerEditor setLatEnabled(int index)
	{
		put("PayloadHandler.LAT" + index, true, true);
		return this;
	}

	public PayloadManagerEditor clearLat(int index)
	{
    	remove("PayloadHandler.LAT" + index);
    	return this;
	}
}
