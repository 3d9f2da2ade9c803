package com.garrotor.advert;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.garrotor.advert.internal.AdvertUtils;
import com.garrotor.advert.internal.mraid.DownloadNotifier;
import com.garrotor.advert.internal.mraid.IntentSupport;

/**
 * A banner ad: requests an ad for its keyword and size, shows the markup it gets in a web view and
 * tells its listeners about the outcome, the clicks and the MRAID state. It takes the size of its
 * ad size in dp; without one it fills what it is given.
 */
public class AdView extends FrameLayout implements Ad {

	private final WebView webView;
	private String adKeyword;
	private AdSize adSize;
	private AdListener adListener;
	private AdClickedListener adClickedListener;
	private MRAIDListener mraidListener;
	private OnLeaveApplicationListener onLeaveAppListener;
	private MRAIDState mraidState;
	private DisplayAdTask pendingRequest;

	@SuppressLint("SetJavaScriptEnabled")
	public AdView(Context context) {
		super(context);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation inside the ad is treated as a click. Returning true keeps the
				// web view from loading it.
				onClick(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The page has loaded, so the state becomes DEFAULT before listeners hear
				// onAdPageFinished.
				setMraidState(MRAIDState.DEFAULT);
				if (adListener != null) {
					adListener.onAdPageFinished();
				}
			}
		});
		// Exposes MraidBridge to the page's script as "mraid". Only its @JavascriptInterface
		// methods are reachable.
		webView.addJavascriptInterface(new MraidBridge(), "mraid");
		addView(webView);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (adSize != null) {
			// A set ad size overrides the parent's measure spec with its dp size converted to
			// exact pixels.
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(AdvertUtils.dpToPx(getContext(), adSize.getWidth()), MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(AdvertUtils.dpToPx(getContext(), adSize.getHeight()), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Requests an ad of this view's size (a {@link AdSize#BANNER} without one); a request still
	 * pending is cancelled.
	 */
	public void requestAd(AdRequest request) {
		// Cancelling first means only the newest request can report to the listener.
		cancelAdRequest();
		AdSize size = adSize != null ? adSize : AdSize.BANNER;
		request.setSize(size.getWidth(), size.getHeight());
		// The keyword is read now, so changing it later affects only the next request.
		pendingRequest = new DisplayAdTask(getContext(), request, adKeyword) {
			@Override
			void onMarkup(String markup) {
				showMarkup(markup);
				if (adListener != null) {
					adListener.onAdLoaded(new AdResponse());
				}
			}

			@Override
			void onNoAd() {
				if (adListener != null) {
					adListener.onNoAdReturned(new AdResponse());
				}
			}

			@Override
			void onAdError(AdError error) {
				if (adListener != null) {
					adListener.onAdError(error);
				}
			}
		};
		pendingRequest.execute();
	}

	/**
	 * Drops the outcome of the pending request, if any.
	 */
	public void cancelAdRequest() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}

	void showMarkup(String markup) {
		// Made visible again in case an MRAID close hid it. The state stays LOADING until
		// onPageFinished sets DEFAULT.
		setVisibility(VISIBLE);
		setMraidState(MRAIDState.LOADING);
		webView.loadDataWithBaseURL(null, markup, "text/html", "UTF-8", null);
	}

	/**
	 * The clicked url goes to the click listener first; when that leaves it to the SDK, it opens
	 * in the internal browser.
	 */
	private void onClick(String url) {
		// A listener that returns true takes the click fully. The SDK neither opens a browser nor
		// reports leaving the app.
		if (adClickedListener != null && adClickedListener.onAdClicked(this, Uri.parse(url))) {
			return;
		}
		// Leaving the app is reported only when the internal browser actually opened.
		if (InternalBrowserActivity.openInternalBrowser(getContext(), url) && onLeaveAppListener != null) {
			onLeaveAppListener.onLeaveApplication();
		}
	}

	private void setMraidState(MRAIDState state) {
		// Repeated states are dropped, so the listener hears each change only once.
		if (state != mraidState) {
			mraidState = state;
			if (mraidListener != null) {
				mraidListener.onStateChange(state);
			}
		}
	}

	/**
	 * The MRAID calls the ad's script can make, as the object "mraid". The script calls them off
	 * the main thread; what they change happens on it.
	 */
	class MraidBridge implements DownloadNotifier.DownloadListener {

		/**
		 * Bound to the main looper so the posted work may touch views.
		 */
		private final Handler mainHandler = new Handler(Looper.getMainLooper());

		/**
		 * @return whether the device can do the MRAID feature ("sms", "tel", "calendar", "storePicture", "inlineVideo")
		 */
		@JavascriptInterface
		public boolean supports(String feature) {
			return new IntentSupport(getContext(), isHardwareAccelerated()).canHandle(feature);
		}

		/**
		 * Downloads the picture into the app's downloads folder, with notifications, when the
		 * configuration allows MRAID downloads.
		 */
		@JavascriptInterface
		public void storePicture(final String url) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The flag is read when the post runs on the main thread, so the setting in
					// effect then decides.
					if (VerveAdSDK.getConfiguration(getContext()).getFeatureFlags().isMraidDownload()) {
						new DownloadNotifier(MraidBridge.this, getContext().getApplicationContext(), url, null).startDownload();
					}
				}
			});
		}

		/**
		 * Hides the ad.
		 */
		@JavascriptInterface
		public void close() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// GONE frees the ad's space in the layout until showMarkup shows a new ad.
					setVisibility(GONE);
					setMraidState(MRAIDState.HIDDEN);
					if (mraidListener != null) {
						mraidListener.onClose(MRAIDState.HIDDEN);
					}
				}
			});
		}

		@Override
		public void onSuccess(String url) {
			Logger.info("Picture stored: " + url);
		}

		@Override
		public void onFailure(String url) {
			Logger.e("Picture could not be stored: " + url);
		}
	}

	public void setAdKeyword(String adKeyword) {
		this.adKeyword = adKeyword;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAdClickedListener(AdClickedListener adClickedListener) {
		this.adClickedListener = adClickedListener;
	}

	public void setMraidListener(MRAIDListener mraidListener) {
		this.mraidListener = mraidListener;
	}

	public void setOnLeaveAppListener(OnLeaveApplicationListener onLeaveAppListener) {
		this.onLeaveAppListener = onLeaveAppListener;
	}
}
