package com.garrotor.advert.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.garrotor.advert.StandInSdk;
import com.garrotor.advert.report.ReportDispatcher;
import com.garrotor.advert.stub.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app-info report; in this package for the report cipher, which reads the sent report back.
 */
@RunWith(RobolectricTestRunner.class)
public class AppInfoReportTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	private Boolean dispatch(int reportType) throws InterruptedException {
		// The result stays null until the callback runs, so idleUntil waits for either answer,
		// true or false.
		final Boolean[] result = {null};
		ReportDispatcher.dispatchReport(app, reportType, sent -> result[0] = sent);
		StandInSdk.idleUntil(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void dispatchReportPostsTheEncryptedAppInfoReportWithTheFieldsTheConfigurationIncludes() throws Exception {
		StandInServer server = StandInSdk.start(folder.getRoot());
		// The device has no advertising id service.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		assertTrue(dispatch(0));
		List<StandInServer.Request> requests = server.requests();
		// The report is the last request; the configuration fetch from start comes before it.
		StandInServer.Request report = requests.get(requests.size() - 1);
		Uri url = Uri.parse(server.url() + report.pathAndQuery);
		assertEquals("POST", report.method);
		assertEquals("/report/", url.getPath());
		assertEquals("kw", url.getQueryParameter("partnerKeyword"));

		// The anonymous subclass overrides createCipher to build a decrypting cipher with the same
		// keyword, "kw". This reads the sent body back and needs package access.
		Cipher cipher = new CipherFactory() {
			@Override
			protected Cipher createCipher(Context context, String keyword) {
				return createCipher(context, keyword, Cipher.DECRYPT_MODE);
			}
		}.createCipher(app, "kw");
		// The body is Base64 without line breaks over the encrypted UTF-8 JSON.
		JSONObject details = new JSONObject(new String(cipher.doFinal(Base64.decode(report.body, Base64.NO_WRAP)),
			StandardCharsets.UTF_8)).getJSONObject("application").getJSONObject("details");
		HashSet<String> fields = new HashSet<>();
		details.keys().forEachRemaining(fields::add);
		// Besides "timestamp", only the names in the configuration's include list are sent.
		assertEquals(new HashSet<>(Arrays.asList("timestamp", "name", "sdkVersion", "permissions")), fields);
		assertEquals("3.8.1", details.getString("sdkVersion"));
		// Platform permissions go by their short names.
		assertTrue(details.getJSONArray("permissions").toString().contains("\"WAKE_LOCK\""));

		// Another report type, or no server, answers false.
		assertFalse(dispatch(5));
		server.stop();
		assertFalse(dispatch(0));
	}

	@Test
	public void aNoEncEndpointGetsThePlainJsonReportAndAnSdkWithoutAVersionIsNA() throws Exception {
		// The pairs add noEnc=1 to the report endpoint and swap the include list for "name" and
		// "additionalSDKs", with one additional SDK entry.
		StandInServer server = StandInSdk.start(folder.getRoot(), "/report\"", "/report?noEnc=1\"",
			"\"include\": [\"name\", \"sdkVersion\", \"permissions\"]",
			"\"include\": [\"name\", \"additionalSDKs\"], \"additional_sdks\": [\"intlib:field:java.lang.Integer.MAX_VALUE\"]");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		assertTrue(dispatch(0));
		List<StandInServer.Request> requests = server.requests();
		// Only report requests are kept; the configuration fetch is dropped.
		requests.removeIf(request -> !request.pathAndQuery.startsWith("/report"));
		// With noEnc=1 the body is plain JSON, with no Base64 and no cipher.
		JSONObject details = new JSONObject(requests.get(0).body).getJSONObject("application")
			.getJSONObject("details");
		assertEquals("intlib", details.getJSONArray("additionalSDKs").getJSONObject(0).getString("name"));
		assertEquals("N/A", details.getJSONArray("additionalSDKs").getJSONObject(0).getString("version"));
		assertTrue(details.has("name"));
		server.stop();
	}

	@Test
	public void aReportTheServerAnswersWithAnErrorIsNotSent() throws Exception {
		// Port 0 takes any free port. Every request gets a 500 with no body, after its body has
		// been read so the client's write completes.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		// Only the report url points at the failing server; the configuration still comes from the
		// StandInServer.
		StandInServer server = StandInSdk.start(folder.getRoot(), "{server}/report",
			"http://127.0.0.1:" + failing.getAddress().getPort() + "/report");
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// A 500 answer makes the dispatch report false.
		assertFalse(dispatch(0));
		failing.stop(0);
		server.stop();
	}
}
