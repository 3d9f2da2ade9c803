package com.garrotor.advert.internal.mraid;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a saved file to the media scanner, so galleries find it.
 */
public class FileScanner {

	private final Context context;
	private final String path;

	public FileScanner(Context context, String path) {
		this.context = context;
		this.path = path;
	}

	/**
	 * Returns at once, as the scan runs in the media scanner; with no callback its result goes
	 * unseen.
	 */
	public void scan() {
		MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
	}
}
