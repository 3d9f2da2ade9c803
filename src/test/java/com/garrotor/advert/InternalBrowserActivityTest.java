package com.garrotor.advert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InternalBrowserActivityTest {

	@Test
	public void opensAValidUrlAndSendsTelLinksToTheDialer() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		// A string that does not parse as a url returns false and starts nothing.
		assertFalse(InternalBrowserActivity.openInternalBrowser(host, "not a url"));
		assertNull(shadowOf(host).getNextStartedActivity());

		assertTrue(InternalBrowserActivity.openInternalBrowser(host, "http://example.com/page"));
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(InternalBrowserActivity.class.getName(), started.getComponent().getClassName());

		// The captured intent carries the url, so building the activity from it loads the page as
		// a real launch would.
		InternalBrowserActivity browser = Robolectric.buildActivity(InternalBrowserActivity.class, started).setup().get();
		WebView webView = browser.findViewById(R.id.verveInternalBrowserWebView);
		assertEquals("http://example.com/page", shadowOf(webView).getLastLoadedUrl());

		// A tel: link returns true, so the web view does not load it, and it goes to the dialer as
		// ACTION_DIAL.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5551234"));
		Intent dial = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals(Uri.parse("tel:5551234"), dial.getData());
		// An ordinary http link returns false and stays in the web view.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://example.com/next"));

		// From the application context the browser starts in a new task.
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(InternalBrowserActivity.openInternalBrowser(app, "https://example.com/page"));
		// Masking checks only the new-task bit, because other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
