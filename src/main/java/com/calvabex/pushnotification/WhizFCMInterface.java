package com.calvabex.pushnotification;

import android.content.Context;

import com.calvabex.utils.ConfigPrefs;

/**
 * The app's side of push notifications.
 */
public class WhizFCMInterface {

    /**
     * @return whether the user takes push notifications; on until the user turns them off
     */
    public static boolean isPushEnabled(Context context) {
        // The key lives in the user preferences file, so clearing that file turns push back on.
        return context.getSharedPreferences(ConfigPrefs.UserPrefs.PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean("IS_PUSH_ENABLED", true);
    }
}
