package com.garrotor.advert.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the SDK's servers (configuration, ads, reports), for tests: a small HTTP server on
 * loopback, on a free port. It serves the files of a folder by request path ("/config" is the
 * file "config"), answers any other request with 200 and no body, and logs every request.
 */
public final class StandInServer {

	/**
	 * One logged request.
	 */
	public static final class Request {
		public final String method;
		/** Path and query, e.g. "/config?platform=android". */
		public final String pathAndQuery;
		public final String body;

		Request(String method, String pathAndQuery, String body) {
			this.method = method;
			this.pathAndQuery = pathAndQuery;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final File folder;
	private final List<Request> requests = Collections.synchronizedList(new ArrayList<>());

	private StandInServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
	}

	/**
	 * Starts a server on a free loopback port that serves the given folder.
	 */
	public static StandInServer start(File folder) throws IOException {
		StandInServer standIn = new StandInServer(folder);
		standIn.server.start();
		return standIn;
	}

	/**
	 * @return the base url, e.g. "http://127.0.0.1:40123" (no trailing slash)
	 */
	public String url() {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort();
	}

	/**
	 * @return a copy of the requests logged so far, oldest first
	 */
	public List<Request> requests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String pathAndQuery = exchange.getRequestURI().getRawPath();
		if (exchange.getRequestURI().getRawQuery() != null) {
			pathAndQuery += "?" + exchange.getRequestURI().getRawQuery();
		}
		requests.add(new Request(exchange.getRequestMethod(), pathAndQuery,
			new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));

		File file = new File(folder, exchange.getRequestURI().getPath());
		byte[] content = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
		exchange.sendResponseHeaders(200, content.length == 0 ? -1 : content.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(content);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
