// Stand-in for ExoPlayer's DownloadManager (ExoPlayer is not served by any registry): keeps its action file and
// listeners. Nothing asks it to download, so it runs no downloads and reports nothing.
package com.google.android.exoplayer2.offline;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DownloadManager {

    /**
     * Hears about the manager's downloads.
     */
    public interface Listener {
    }

    private final File actionFile;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public DownloadManager(DownloaderConstructorHelper downloaderConstructorHelper, int maxSimultaneousDownloads,
                           int minRetryCount, File actionFile) {
        // The helper and the download and retry limits are ignored here, unlike ExoPlayer.
        this.actionFile = actionFile;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public List<Listener> getListeners() {
        return listeners;
    }

    public File getActionFile() {
        return actionFile;
    }
}
