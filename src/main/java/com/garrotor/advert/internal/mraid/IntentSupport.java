/*
 * Answers whether the device and app can carry out a named ad action: sending SMS, dialing, adding
 * a calendar event, storing a picture or playing inline video. Most checks ask AdvertUtils whether
 * some activity resolves a probe intent. Picture storage depends on scoped storage, mount state
 * and the write permission. Inline video is only a flag the caller sets.
 */
package com.garrotor.advert.internal.mraid;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;

import androidx.annotation.NonNull;

import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.permissions.PermissionChecker;

/**
 * Intent support manager
 */

public class IntentSupport {

    private final Context context;
    /**
     * Set in the constructor or through setInlineVideoAllowed, and read only for the "inlineVideo"
     * action.
     */
    private boolean inlineVideoAllowed;

    public IntentSupport(Context context, boolean isInlineVideoAllowed) {
        this.context = context;
        this.inlineVideoAllowed = isInlineVideoAllowed;
    }

    /**
     * Checks if an action can be handled by the device
     * @param action
     *          One of the supported actions
     * @return
     *          true if the action is supported, false otherwise
     */
    public boolean canHandle(@NonNull String action) {
        // Unknown action names return false; the string switch requires a non-null action.
        switch(action) {
            case "sms":
                return canSendSms();
            case "tel":
                return canDial();
            case "calendar":
                return canAddCalendarEvent();
            case "storePicture":
                return canStorePicture();
            case "inlineVideo":
                return isInlineVideoAllowed();
            default:
                return false;
        }
    }

    public void setInlineVideoAllowed(boolean inlineVideoAllowed) {
        this.inlineVideoAllowed = inlineVideoAllowed;
    }

    private boolean canSendSms() {
        // A scheme-only URI is enough to ask whether any app handles SMS; canDial does the same
        // with "tel:".
        return AdvertUtils.isIntentAvailable(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:")));
    }

    private boolean canDial() {
        return AdvertUtils.isIntentAvailable(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:")));
    }

    private boolean canStorePicture() {
        // Scoped storage hasn't an permission requirement
        if (AdvertUtils.isScopedStorage()) {
            return true;
        }
        // Without scoped storage, the external volume must be mounted and WRITE_EXTERNAL_STORAGE
        // must be held, checked through PermissionChecker from API 23 on and through
        // AdvertUtils.hasPermission below that.
        boolean isExternalStorageMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionChecker.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && isExternalStorageMounted;
        } else {
            return AdvertUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && isExternalStorageMounted;
        }
    }

    @SuppressLint("NewApi")
    public boolean canAddCalendarEvent() {
        // Probes for an activity that inserts a single calendar event item.
        Intent i = new Intent(Intent.ACTION_INSERT);
        i.setDataAndType(CalendarContract.Events.CONTENT_URI, "vnd.android.cursor.item/event");
        return AdvertUtils.isIntentAvailable(context, i);
    }

    private boolean isInlineVideoAllowed() {
        return inlineVideoAllowed;
    }
}
