/*
 * Shows a URL inside an in-app WebView with back, forward and close controls and a progress bar.
 * The static opener checks the URL and passes it as an intent extra, which initViews reads after
 * it inflates the layout and configures the WebView. A WebViewClient sends link navigations
 * through a chain of phone, SMS, email and market handlers before the WebView may load them, and
 * it refreshes the navigation buttons when a page finishes. A WebChromeClient drives the progress
 * bar, which each page start shows and full progress hides.
 */
package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.garrotor.advert.internal.urlhandlers.EmailUrlHandler;
import com.garrotor.advert.internal.urlhandlers.MarketUrlHandler;
import com.garrotor.advert.internal.urlhandlers.PhoneUrlHandler;
import com.garrotor.advert.internal.urlhandlers.SmsUrlHandler;
import com.garrotor.advert.internal.urlhandlers.UrlHandlerChain;

public class InternalBrowserActivity extends AppCompatActivity {
	private WebView webView;
	private ImageButton backButton;
	private ImageButton forwardButton;
	private ProgressBar progressBar;

	/**
	 * Opens the activity with specified url.
	 * @param context context to use for starting the activity
	 * @param url url to open in the webView
	 * @return {@code true} if internal browser was opened, {@code false} if the url is not valid
	 */
	public static boolean openInternalBrowser(@NonNull Context context, @NonNull String url) {
		if (URLUtil.isValidUrl(url)) {
			Intent intent = new Intent(context, InternalBrowserActivity.class);
			intent.putExtra("InternalBrowserActivity.Url", url);
			// A non-Activity context has no task to launch into, so Android requires
			// FLAG_ACTIVITY_NEW_TASK when startActivity is called from it.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
			return true;
		} else {
			// Malformed url
			return false;
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verve_internal_browser_activity);

		initViews();
	}

	private void initViews() {
		webView = findViewById(R.id.verveInternalBrowserWebView);
		progressBar = findViewById(R.id.progressBar);
		backButton = findViewById(R.id.bottomControlsBack);
		forwardButton = findViewById(R.id.bottomControlsForward);

		// Runs before any page has loaded, so both buttons start disabled and dimmed; the button
		// and WebView fields above must already be assigned.
		updateNavigationButtons();

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});

		findViewById(R.id.bottomControlsClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Configured before loadUrl so the first page already gets JavaScript, the no-cache mode
		// and both clients' callbacks.
		configureWebView(webView);

		// Uses the same extra key that openInternalBrowser writes; getStringExtra returns null
		// when the activity was started without it.
		String url = getIntent().getStringExtra("InternalBrowserActivity.Url");
		webView.loadUrl(url);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView webView) {
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				updateNavigationButtons();
			}

			@Override
			@SuppressWarnings("deprecation")
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true cancels the WebView's own load because a handler took the URL;
				// otherwise the default client behaviour decides.
				if (handleUrl(view.getContext(), url)) {
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

			@Override
			@RequiresApi(android.os.Build.VERSION_CODES.LOLLIPOP)
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// A null request or URL becomes null, which handleUrl rejects with false, so the
				// default handling applies.
				String url = (request != null && request.getUrl() != null) ? request.getUrl().toString() : null;

				if (handleUrl(view.getContext(), url)) {
					return true;
				} else {
					return super.shouldOverrideUrlLoading(view, request);
				}
			}

			private boolean handleUrl(Context context, String url) {
				if (url != null) {
					// A fresh chain is built with the current context on every navigation, and its
					// boolean result alone decides whether the load is overridden.
					UrlHandlerChain urlHandler = new UrlHandlerChain();
					urlHandler.addHandler(new PhoneUrlHandler(context, null));
					urlHandler.addHandler(new SmsUrlHandler(context, null));
					urlHandler.addHandler(new EmailUrlHandler(context, null));
					urlHandler.addHandler(new MarketUrlHandler(context, null));

					return urlHandler.handleUrl(url);
				} else {
					return false;
				}
			}
		};

		webView.setWebViewClient(webViewClient);

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				progressBar.setProgress(newProgress);

				// The bar is hidden only at full progress; onPageStarted makes it visible again
				// for the next page.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Reads the WebView's history, so it is called at setup and again after each page finishes.
	 */
	private void updateNavigationButtons() {
		setNavButtonState(backButton, webView.canGoBack());
		setNavButtonState(forwardButton, webView.canGoForward());
	}

	private void setNavButtonState(@NonNull ImageButton button, boolean state) {
		button.setEnabled(state);

		if (state) {
			button.getDrawable().clearColorFilter();
		} else {
			// Disabled buttons get a partly transparent black overlay drawn over the icon with
			// SRC_ATOP, and clearColorFilter removes it when they are enabled again.
			button.getDrawable().setColorFilter(Color.parseColor("#85000000"), PorterDuff.Mode.SRC_ATOP);
		}
	}

	@Override
	public void onBackPressed() {
		try {
			// Only on Android Q, when this activity is the task root and the fragment back stack
			// is empty, does it finish with finishAfterTransition; any Throwable falls back to the
			// default back handling.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && isTaskRoot() && getSupportFragmentManager().getBackStackEntryCount() == 0) {
				finishAfterTransition();
			} else {
				super.onBackPressed();
			}
		} catch (Throwable e) {
			super.onBackPressed();
		}
	}
}
