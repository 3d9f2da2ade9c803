package com.calvabex.audioplayer;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calvabex.utils.Utils;

/**
 * Receives the actions of the audio player's notification.
 */
public class AudioPlayerNotificationReceiver extends BroadcastReceiver {

    public static final String CHANNEL_ID = "audio_player";

    /**
     * Makes the quiet channel the audio player's notification is posted on (Android 8 and later).
     */
    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android 8, so earlier versions skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance shows the notification without sound. Creating a channel again with
            // the same id keeps the user's settings for it.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Audio player", NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.log("AudioPlayerNotificationReceiver: " + intent.getAction());
    }
}
