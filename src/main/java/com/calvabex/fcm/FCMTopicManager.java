package com.calvabex.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.calvabex.mflib_common.R;
import com.calvabex.utils.MFApp;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

/**
 * The push notification channels and the FCM topics the user follows.
 */
public class FCMTopicManager {

    public static final String DEFAULT_CHANNEL_ID = "default";
    public static final String CUSTOM_SOUND_CHANNEL_ID = "custom_sound";
    public static final String DND_CHANNEL_ID = "dnd";

    /** The user's topics: each key a topic, true when the user follows it. */
    public static final String TOPIC_PREFS_NAME = "WHIZ_TOPIC_PREFS";

    /**
     * Makes the channel for ordinary alerts, with default importance and sound (Android 8 and
     * later).
     */
    public static void createDefaultChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, new NotificationChannel(DEFAULT_CHANNEL_ID, "News alerts", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * A channel that plays the app's own notification sound.
     */
    public static void createCustomSoundChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CUSTOM_SOUND_CHANNEL_ID, "News alerts with sound", NotificationManager.IMPORTANCE_HIGH);
            // The sound is named by package and raw resource id. A channel's sound cannot be
            // changed by the app once the channel exists.
            channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.notification_sound),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            createChannel(context, channel);
        }
    }

    /**
     * A channel whose notifications come through Do Not Disturb.
     */
    public static void createDNDChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance and sound are fixed when a channel is first created. Creating it again
            // with the same id keeps the user's settings.
            NotificationChannel channel = new NotificationChannel(DND_CHANNEL_ID, "Breaking news", NotificationManager.IMPORTANCE_HIGH);
            channel.setBypassDnd(true);
            createChannel(context, channel);
        }
    }

    private static void createChannel(Context context, NotificationChannel channel) {
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }

    /**
     * Subscribes to each topic the user follows and unsubscribes from each one the user left.
     */
    public static void initTopics() {
        Map<String, ?> topics = MFApp.getMFAppContext().getSharedPreferences(TOPIC_PREFS_NAME, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> topic : topics.entrySet()) {
            // Any value that is not Boolean true leads to an unsubscribe, including false and
            // values of other types.
            if (Boolean.TRUE.equals(topic.getValue())) {
                FirebaseMessaging.getInstance().subscribeToTopic(topic.getKey());
            } else {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic.getKey());
            }
        }
    }
}
