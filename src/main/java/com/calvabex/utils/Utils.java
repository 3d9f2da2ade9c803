package com.calvabex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

/**
 * Small helpers shared by the app shell.
 */
public class Utils {

    private static final String TAG = "MFApp";

    /**
     * The Baron weather screens that can be launched.
     */
    public enum BaronType {
        FORECAST, ALERTS, RADAR
    }

    /**
     * Debug log. Needs no context, so it works before the application context is set.
     */
    public static void log(String msg) {
        // Writes to Logcat at debug level under the tag "MFApp" in every build.
        Log.d(TAG, msg);
    }

    /**
     * Shows a two-button dialog; the button pressed runs its runnable. Call on the UI thread.
     */
    public static void showDialog(Activity activity, String title, String message, String positiveLabel,
                                  String negativeLabel, final Runnable onPositive, final Runnable onNegative) {
        // The activity must still be showing, because showing a dialog on a finishing activity
        // fails.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both runnables must be non-null. The dialog closes itself after either
                        // button.
                        onPositive.run();
                    }
                })
                .setNegativeButton(negativeLabel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegative.run();
                    }
                })
                .show();
    }
}
