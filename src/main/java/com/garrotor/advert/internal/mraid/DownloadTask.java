/*
 * Fetches one URL in the background through HttpConnector, following up to five redirects, and
 * streams the body in 4 KiB chunks to a target chosen by the constructor: a uniquely named file in
 * targetDir, or a new document inside a Storage Access Framework tree. After an initial report,
 * progress is published at most once per 300 ms and delivered to the callbacks on the main thread.
 * On an I/O, state or argument error the partial output is deleted and null is returned, which
 * becomes onFailure with the request URL. Otherwise onSuccess receives the file path or document
 * URI string.
 */
package com.garrotor.advert.internal.mraid;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.garrotor.advert.internal.HttpConnector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Random;

/**
 * Downloads an image. Reports progress to the {@link DownloadCallbacks}
 * */
public class DownloadTask extends AsyncTask<Void, DownloadProgress, String> {

	/**
	 * AsyncTask invokes these from onProgressUpdate and onPostExecute, so they run on the main
	 * thread.
	 */
	public interface DownloadCallbacks {

		/**
		 * Called when the progress updates
		 * @param progress - the progress
		 */
		void onProgress(DownloadProgress progress);

		/**
		 * Receives the request URL.
		 */
		void onFailure(String url);

		/**
		 * Despite the parameter name, this receives the saved file path or the document URI
		 * string.
		 */
		void onSuccess(String url);
	}

	private final String url;
	private final DownloadCallbacks callbacks;
	/**
	 * File mode sets only targetDir; tree mode sets contextRef and treeUriString. documentUri is
	 * filled in by openDocumentStream once a document exists, so cleanup can delete it.
	 */
	private File targetDir;
	private Uri documentUri;
	private WeakReference<Context> contextRef;
	private String treeUriString;

	public DownloadTask(String url, File targetDir, DownloadCallbacks callbacks) {
		this.url = url;
		this.targetDir = targetDir;
		this.callbacks = callbacks;
	}

	/**
	 * The context is held weakly; if it is collected, openDocumentStream returns null and the
	 * download fails.
	 */
	DownloadTask(Context context, String url, String treeUri, DownloadCallbacks callbacks) {
		this.contextRef = new WeakReference<>(context);
		this.url = url;
		this.treeUriString = treeUri;
		this.callbacks = callbacks;
	}

	@Override
	protected String doInBackground(Void... params) {

		InputStream inputStream = null;
		OutputStream outputStream = null;
		HttpURLConnection connection = null;
		File file = null;
		try {

			final HttpConnector.ConnectionOptions options = new HttpConnector.ConnectionOptions();
			options.maxRedirects = 5;

			connection = HttpConnector.openConnection(url, options);
			inputStream = connection.getInputStream();

			// Host of the connection's URL, reported with each progress update.
			String from = connection.getURL().getHost();
			String contentLength = HttpConnector.getHeader(connection, "Content-Length");
			// -1 marks an unknown length, used when the header is missing or is not a number.
			double length = -1;
			if (!TextUtils.isEmpty(contentLength)) {
				try {
					length = Double.parseDouble(contentLength);
				} catch (NumberFormatException e) {
					// ignore
				}
			}
			String fileName;
			// Tree mode needs only a display name; file mode also resolves name collisions inside
			// targetDir.
			if (treeUriString != null) {
				fileName = buildFileName(connection);
			} else {
				file = chooseFile(connection);
				fileName = file.getName();
			}

			double progress = 0;
			// Initial report: downloaded is -1 when the length is unknown, so the notifier shows
			// an indeterminate bar, otherwise 0.
			publishProgress(new DownloadProgress(length, length == -1 ? -1 : 0, from, fileName));
			long lastPublished = System.currentTimeMillis();
			try {
				if (file != null) {
					outputStream = new FileOutputStream(file);
				} else {
					// A document that could not be created fails the download.
					outputStream = openDocumentStream(fileName);
					if (outputStream == null) {
						throw new IOException("No document for " + fileName);
					}
				}
				byte[] buffer = new byte[4096];

				// read returns -1 at end of stream, which ends the loop; each chunk is written
				// before progress may be published.
				for (int read = inputStream.read(buffer); read >= 0; read = inputStream.read(buffer)) {
					progress += read;
					outputStream.write(buffer, 0, read);

					long now = System.currentTimeMillis();
					// Throttles progress reports to roughly one per 300 ms, measured from the
					// previous report.
					if (now - lastPublished > 300) {
						publishProgress(new DownloadProgress(length, progress, from, fileName));
						lastPublished = now;
					}


				}

			} finally {
				// Runs before the outer catch, so a failed download's stream is closed before its
				// file or document is deleted; a failing close is itself caught as an IOException.
				if (outputStream != null) {
					outputStream.close();
				}
			}


		} catch (IllegalStateException | IllegalArgumentException |IOException e) {
			// download failed; the file or document written so far is removed
			if (file != null) {
				file.delete();
			} else if (documentUri != null) {
				// documentUri is null if no document was ever created, and a collected context
				// skips the delete.
				Context context = contextRef.get();
				if (context != null) {
					DocumentFile.fromSingleUri(context, documentUri).delete();
				}
			}
			// A null result makes reportResult call onFailure with the request URL.
			return null;
		} finally {

			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// ignore
				}
			}

			if (connection != null) {
				connection.disconnect();
			}

		}

		// In tree mode, documentUri is set only when openDocumentStream succeeded.
		return file != null ? file.toString() : documentUri.toString();
	}

	private File chooseFile(HttpURLConnection connection) {
		String fileName = "";
		String ext = "";

		final String fileURL = connection.getURL().toString();

		if (fileURL != null) {
			fileName = new File(fileURL).getName();
		}

		// An empty name falls back to "image".
		if (fileName.equals("")) {
			fileName = "image";
		}

		final int dotIndex = fileName.lastIndexOf('.');

		// dotIndex > 0 keeps a name with only a leading dot whole, with no extension. For example,
		// "pic.png?x=1" splits into "pic" and ".png?x=1".
		if (dotIndex > 0) {
			ext = fileName.substring(dotIndex);
			fileName = fileName.substring(0, dotIndex);
		}

		// A Content-Type segment of the form image/<subtype> overrides the URL's extension, so
		// "image/jpeg" gives ".jpeg"; only the first matching segment counts.
		String mime = HttpConnector.getHeader(connection, "Content-Type");
		if (!TextUtils.isEmpty(mime)) {
			String[] parts = mime.split(";");
			for (String segment : parts) {
				String[] part = segment.split("/");

				if (part.length == 2 && part[0].equals("image")) {
					String newExt = "." + part[1];
					if (!ext.equals(newExt)) {
						ext = newExt;
					}
					break;
				}
			}
		}
		File file = new File(targetDir, fileName + ext);

		// Collisions try "pic-1.png" through "pic-19.png", then from i = 20 add a random suffix,
		// as in "pic-20-abcde.png", until a free name is found.
		int i = 1;
		while (file.exists()) {
			if (i < 20) {
				file = new File(targetDir, fileName + "-" + i + ext);
			} else {
				file = new File(targetDir, fileName + "-" + i + "-" + randomSuffix() + ext);
			}
			i++;
		}
		return file;
	}

	/**
	 * Same naming as chooseFile, but with no collision loop; returns name plus extension for the
	 * new document.
	 */
	private String buildFileName(@NonNull HttpURLConnection connection) {
		String fileName = "";
		String ext = "";

		final String fileURL = connection.getURL().toString();

		if (fileURL != null) {
			fileName = new File(fileURL).getName();
		}

		if (fileName.equals("")) {
			fileName = "image";
		}

		final int dotIndex = fileName.lastIndexOf('.');

		if (dotIndex > 0) {
			ext = fileName.substring(dotIndex);
			fileName = fileName.substring(0, dotIndex);
		}

		String mime = HttpConnector.getHeader(connection, "Content-Type");
		if (!TextUtils.isEmpty(mime)) {
			String[] parts = mime.split(";");
			for (String segment : parts) {
				String[] part = segment.split("/");

				if (part.length == 2 && part[0].equals("image")) {
					String newExt = "." + part[1];
					if (!ext.equals(newExt)) {
						ext = newExt;
					}
					break;
				}
			}
		}
		return fileName + ext;
	}

	/**
	 * Splits the extension off the name to build an image MIME type; returns null when the context
	 * is gone or any step fails.
	 */
	@Nullable
	private OutputStream openDocumentStream(String fileName) {
		Context context = contextRef.get();
		if (context != null) {
			try {
				// With no dot the type defaults to "jpeg"; "pic.jpg" yields type "jpg", later
				// mapped to "jpeg", and display name "pic".
				String type = "jpeg";
				int indexOfLastDot = fileName.lastIndexOf('.');
				if (indexOfLastDot > -1) {
					type = fileName.substring(indexOfLastDot + 1);
					fileName = fileName.substring(0, indexOfLastDot);
				}
				// MIME doesn't know anything about jpg
				if (type.toLowerCase().startsWith("jpg")) {
					type = "jpeg";
				}

				// The document is created with MIME type image/<type> and the name without its
				// extension. documentUri is stored before the stream is opened, so a later failure
				// can delete it.
				DocumentFile documentFile = DocumentFile.fromTreeUri(context, Uri.parse(treeUriString));
				DocumentFile file = documentFile.createFile("image/" + type, fileName);
				this.documentUri = file.getUri();

				return context.getContentResolver().openOutputStream(documentUri);
			} catch (Throwable t) {
				// Any Throwable, such as a null returned by createFile, yields null, which
				// doInBackground turns into an IOException.
				return null;
			}
		}
		return null;
	}

	/**
	 * Five letters, each 'a' plus nextInt(20), so they range from 'a' to 't'.
	 */
	private String randomSuffix() {
		StringBuilder result = new StringBuilder();
		Random r = new Random();
		for (int a = 0; a < 5; a++) {
			char ch = (char) (r.nextInt(20) + 'a');
			result.append(ch);
		}
		return result.toString();
	}

	@Override
	protected void onProgressUpdate(DownloadProgress... values) {
		reportProgress(values);
	}

	/**
	 * Each publishProgress call here passes exactly one value, so forwarding values[0] loses
	 * nothing.
	 */
	protected void reportProgress(DownloadProgress... values) {
		callbacks.onProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String s) {
		super.onPostExecute(s);
		reportResult(s);
	}

	protected void reportResult(String path) {
		// A cancelled task reports neither success nor failure.
		if (isCancelled()) {
			return;
		}
		if (path != null) {
			callbacks.onSuccess(path);
		} else {
			callbacks.onFailure(url);
		}
	}

}
