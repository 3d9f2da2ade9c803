package com.calvabex.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.File;

/**
 * Follows the download manager's downloads for the app's players; what it tracks is kept in its
 * actions file.
 */
public class DownloadTracker implements DownloadManager.Listener {

    private final Context context;
    private final DataSource.Factory dataSourceFactory;
    private final File trackedActionsFile;

    /**
     * @param dataSourceFactory reads the downloaded media
     * @param trackedActionsFile where the tracked download actions are kept
     */
    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, File trackedActionsFile) {
        // Only the application context is kept, so a tracker made from an activity does not keep
        // that activity alive after it is destroyed.
        this.context = context.getApplicationContext();
        this.dataSourceFactory = dataSourceFactory;
        this.trackedActionsFile = trackedActionsFile;
    }
}
