/*
 * Reacts to broadcasts only while the SDK is on and the receiver is enabled. A boot action
 * schedules support work through ServiceScheduler, and an action starting with "verve_job_" is
 * forwarded, with the same action, to VerveSupportIntentService through IntentDispatcher; other
 * actions are ignored.
 */
package com.garrotor.advert;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.IntentDispatcher;

public final class VerveSupportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        if (!VerveAdSDK.isOn(context)) {
            return;
        }
        if (AdvertUtils.isReceiverDisabled(context)) {
            return;
        }
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            // Matches any action that contains this text, not only one exact name.
            if (action.contains("BOOT_COMPLETED")) {
                ServiceScheduler.schedule(context, false, 4000, 60000L);
            } else if (action.startsWith("verve_job_")) {
                final Intent intentService = new Intent(context, VerveSupportIntentService.class);
                intentService.setAction(action);
                IntentDispatcher.getInstance().startService(context, intentService);
            }
        }
    }
}
