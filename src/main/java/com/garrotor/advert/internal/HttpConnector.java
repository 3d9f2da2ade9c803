package com.garrotor.advert.internal;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the SDK's HTTP(S) connections. The connection comes back unconnected, so callers can still
 * set headers and ask for a body (setDoOutput); only {@link #openConnection} connects, to follow
 * redirects. The
 * scheme-specific names all open through {@link #open}.
 */
public final class HttpConnector {

	/**
	 * Options of one connection. Times are in milliseconds; 0 means no timeout.
	 */
	public static class ConnectionOptions {
		/** Bit 1: no cached response is used. */
		public int flags;
		public int connectTimeout = 15000;
		public int readTimeout = 15000;
		public int retries;
		/** When set, the connect and the read timeout both. */
		public int timeout;
		/** Redirects {@link #openConnection} follows. */
		public int maxRedirects;
	}

	private HttpConnector() {
	}

	public static HttpURLConnection open(String url, ConnectionOptions options) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// A positive timeout overrides both separate values. Timeout 5000 sets connect and read to
		// 5 s instead of 15000 each.
		connection.setConnectTimeout(options.timeout > 0 ? options.timeout : options.connectTimeout);
		connection.setReadTimeout(options.timeout > 0 ? options.timeout : options.readTimeout);
		// Only bit 1 is read here. When it is set, caches are turned off.
		connection.setUseCaches((options.flags & 1) == 0);
		return connection;
	}

	public static HttpURLConnection openHttpsConnection(String url, ConnectionOptions options) throws IOException {
		return open(url, options);
	}

	public static HttpURLConnection openHttpConnection(String url, ConnectionOptions options) throws IOException {
		return open(url, options);
	}

	public static HttpURLConnection openHttps(String url, ConnectionOptions options) throws IOException {
		return open(url, options);
	}

	public static HttpURLConnection openHttp(String url, ConnectionOptions options) throws IOException {
		return open(url, options);
	}

	/**
	 * Connects, following at most {@link ConnectionOptions#maxRedirects} redirects, also between
	 * http and https.
	 */
	public static HttpURLConnection openConnection(String url, ConnectionOptions options) throws IOException {
		HttpURLConnection connection = open(url, options);
		// Redirects are followed by hand so each hop gets the same options and the count stays
		// bounded. HttpURLConnection itself never follows a switch between http and https.
		connection.setInstanceFollowRedirects(false);
		int code = connection.getResponseCode();
		String location = connection.getHeaderField("Location");
		// With maxRedirects 0, the first 3xx response comes back as it is. A 3xx without Location
		// also ends the loop.
		for (int redirects = 0; code >= 300 && code < 400 && location != null && redirects < options.maxRedirects; redirects++) {
			URL next = new URL(connection.getURL(), location);
			connection.disconnect();
			connection = open(next.toString(), options);
			connection.setInstanceFollowRedirects(false);
			code = connection.getResponseCode();
			location = connection.getHeaderField("Location");
		}
		return connection;
	}

	public static String getHeader(HttpURLConnection connection, String name) {
		return connection.getHeaderField(name);
	}
}
