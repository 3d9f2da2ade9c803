/*
 * Drives one image download and mirrors its state in a single system notification. startDownload
 * builds a DownloadTask and registers this object as its callbacks. With a tree URI the task
 * writes a document in that tree; otherwise it writes a file into the app's external Downloads
 * directory. Progress, completion and failure each build a fresh notification and post it under
 * the same id, so each update replaces the one before it for this download. Success and failure
 * are also forwarded to a weakly held listener, which is given the request URL in both cases.
 */
package com.garrotor.advert.internal.mraid;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.garrotor.advert.R;
import com.garrotor.advert.VerveGenericFileProvider;
import com.garrotor.advert.internal.AdvertUtils;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Shows download notifications and reports the result to a listener
 */
public class DownloadNotifier implements DownloadTask.DownloadCallbacks {

    private final Context context;
    private final String url;
    /**
     * Held weakly so the notifier does not keep the listener reachable; a collected listener
     * simply receives no result.
     */
    private final WeakReference<DownloadListener> listenerRef;
    /**
     * Taken from the static counter in the constructor, so notifiers get 0, 1, 2 and so on in
     * creation order; every notification for this download is posted under it.
     */
    private final int notificationId;
    /**
     * Passed to setWhen on every progress update, so the shown time stays at the download start
     * instead of moving with each update.
     */
    private final long startTime;
    /**
     * Shared by all instances and incremented once per constructor call.
     */
    private static int notificationCounter;
    /**
     * Resource ids chosen by loadIcons: a platform status-bar icon when it resolves, otherwise the
     * package's own drawable.
     */
    private int downloadIcon;
    private int doneIcon;
    private int warningIcon;
    /**
     * Non-null selects document-tree mode: the task then creates a document under this tree, and a
     * successful result arrives as a content URI string rather than a file path.
     */
    @Nullable
    private final String treeUri;

    /**
     * Create the notifier
     *
     * @param listener
     * @param context
     *          Context used for notifications
     * @param url
     *          Image url
     */
    public DownloadNotifier(DownloadListener listener, Context context, String url, @Nullable String treeUri) {
        this.listenerRef = new WeakReference<>(listener);
        this.context = context;
        this.url = url;
        this.treeUri = treeUri;
        this.startTime = System.currentTimeMillis();
        notificationId = notificationCounter;
        notificationCounter++;
        loadIcons();
    }

    /**
     * Probes each platform drawable with ContextCompat.getDrawable and keeps only its id; if the
     * lookup throws NotFoundException, that icon falls back to the package drawable.
     */
    private void loadIcons() {
        try {
            ContextCompat.getDrawable(context, android.R.drawable.stat_sys_download);
            downloadIcon = android.R.drawable.stat_sys_download;
        } catch (Resources.NotFoundException e) {
            downloadIcon = R.drawable.verve_ad_sdk_icon;
        }
        try {
            ContextCompat.getDrawable(context, android.R.drawable.stat_sys_download_done);
            doneIcon = android.R.drawable.stat_sys_download_done;
        } catch (Resources.NotFoundException e) {
            doneIcon = R.drawable.verve_ad_sdk_icon;
        }
        try {
            ContextCompat.getDrawable(context, android.R.drawable.stat_sys_warning);
            warningIcon = android.R.drawable.stat_sys_warning;
        } catch (Resources.NotFoundException e) {
            warningIcon = R.drawable.verve_ad_sdk_icon;
        }
    }

    /**
     * Starts the download
     */
    @SuppressLint("NewApi")
    public void startDownload() {
        DownloadTask downloadTask;
        // A tree URI picks the context-based document constructor; otherwise the task writes a
        // file into downloadDirectory().
        if (treeUri != null) {
            downloadTask = new DownloadTask(context, url, treeUri, this);
        } else {
            downloadTask = new DownloadTask(url, downloadDirectory(), this);
        }
        try {
            // Uses the shared thread pool rather than the default serial executor, so this
            // download does not queue behind other AsyncTasks.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Posted only after the task was accepted, with progress -1 and total 0: showProgress
            // then computes no percentage, since one percent is 0, and shows an indeterminate bar.
            showProgress("Starting download", url, -1, 0);
        } catch (Throwable t) {
            // If handing the task to the executor throws, the download never starts; the user sees
            // the failure notification and the listener gets onFailure.
            showFailure(url);
            notifyListener(false);
        }
    }

    private void notifyListener(boolean success) {
        // The listener may already have been garbage-collected; in that case the result goes
        // nowhere.
        DownloadListener listener = listenerRef.get();
        if (listener == null) {
            return;
        }

        // Both outcomes report the request URL given to the constructor, not the saved file path
        // or URI.
        if (success) {
            listener.onSuccess(url);
        } else {
            listener.onFailure(url);
        }


    }

    /**
     * Returns everything after the last '/', or the whole string if there is none; for example
     * "/storage/emulated/0/Download/pic-1.png" gives "pic-1.png".
     */
    private String fileNameFrom(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private File downloadDirectory() {
        // Index 0 is the primary external volume's app-specific Downloads directory.
        return ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_DOWNLOADS)[0];
    }

    private void scanFile(String file) {
        // Receives whatever string the task reported: a file path in file mode, or a content URI
        // string in tree mode.
        FileScanner scanner = new FileScanner(context, file);
        scanner.scan();
    }

    @Override
    public void onFailure(String url) {
        // Called by the task with the request URL when doInBackground returned null.
        showFailure(url);
        notifyListener(false);
    }

    @Override
    public void onSuccess(String file) {
        // The completion notification is posted last, replacing the progress notification that
        // shares this id.
        scanFile(file);
        notifyListener(true);
        showCompletion(file);
    }

    @Override
    public void onProgress(DownloadProgress progress) {
        // File name becomes the title and host the text; downloaded and total may be -1 when the
        // length is unknown.
        showProgress(progress.getFileName(),
                progress.getHost(),
                progress.getDownloaded(),
                progress.getTotal());
    }

    private void showFailure(String url) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyManager != null) {
            // Each show method makes sure the channel exists before posting to it, because the
            // builder targets that channel id.
            AdvertUtils.createNotificationChannel(context, mNotifyManager);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "verve_adsdk_channel_id");
            mBuilder.setContentTitle("Downloading failed");
            mBuilder.setContentText(url);
            // Max 0 with indeterminate false removes the progress bar left over from the earlier
            // progress notification.
            mBuilder.setProgress(0, 0, false);
            mBuilder.setSmallIcon(warningIcon);
            // Not ongoing and auto-cancelled, so the user can swipe it away and a tap dismisses
            // it.
            mBuilder.setOngoing(false);
            mBuilder.setAutoCancel(true);
            Intent intent = new Intent();
            // FLAG_IMMUTABLE is mandatory for PendingIntents on Android 12 and later.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
            mNotifyManager.notify(notificationId, mBuilder.build());
        }
    }

    private void showCompletion(String file) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyManager != null) {
            AdvertUtils.createNotificationChannel(context, mNotifyManager);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "verve_adsdk_channel_id");
            mBuilder.setContentText("Download finished");
            // Title is the last path segment of the saved file or document URI.
            mBuilder.setContentTitle(fileNameFrom(file));
            mBuilder.setSmallIcon(doneIcon);
            mBuilder.setOngoing(false);
            //setup intent which should start when notification is tapped on
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // In tree mode the result is already a content URI string. Otherwise the file
            // path has to be wrapped by the FileProvider so the viewer can read it.
            Uri imageUri = treeUri != null
                    ? Uri.parse(file)
                    : VerveGenericFileProvider.getUriForFile(context,
                    context.getPackageName() + ".verveadsdkfileprovider",
                    new File(file));

            // Opens in any app that views images; the read-URI grant lets that app open the
            // FileProvider or document URI.
            intent.setDataAndType(imageUri, "image/*");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
            mNotifyManager.notify(notificationId, mBuilder.build());
        }
    }

    private void showProgress(String title, String text, double progress, double total) {
        NotificationManager mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifyManager != null) {
            AdvertUtils.createNotificationChannel(context, mNotifyManager);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "verve_adsdk_channel_id");
            mBuilder.setContentTitle(title);
            mBuilder.setSmallIcon(downloadIcon);
            // Ongoing, so a running download's notification cannot be swiped away.
            mBuilder.setOngoing(true);
            mBuilder.setWhen(startTime);
            mBuilder.setAutoCancel(true);

            String str = "";

            // The percentage appears as content info: total 2000 and progress 500 give onePercent
            // 20 and "25%". A total of -1 or 0 leaves the text empty.
            if (total > -1) {
                double onePercent = total / 100;

                if (onePercent > 0) {
                    int ratio = (int) (progress / onePercent);
                    str += "" + ratio + "%";
                }
            }

            // Either value being -1 means the length is unknown, so an indeterminate bar is shown.
            if (total == -1 || progress == -1) {
                // indeterminate mode
                mBuilder.setProgress(1, 0, true);
            } else {
                //update notification data
                int max = (int) total;
                // Progress is capped at max, so receiving more bytes than Content-Length still
                // yields a full bar; the double-to-int casts truncate and saturate at
                // Integer.MAX_VALUE.
                mBuilder.setProgress(max, Math.min((int) progress, max), false);
            }
            mBuilder.setContentText(text);
            mBuilder.setContentInfo(str);

            //setup intent which should start when notification is tapped on
            Intent intent = new Intent();
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(contentIntent);
            mNotifyManager.notify(notificationId, mBuilder.build());

        }
    }

    /**
     * Receives the outcome, identified by the request URL in both methods.
     */
    public interface DownloadListener {
        void onSuccess(String url);

        void onFailure(String url);
    }

}
