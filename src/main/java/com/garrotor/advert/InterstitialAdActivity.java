package com.garrotor.advert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

/**
 * Shows an interstitial ad's markup full screen with a close button, and sends the ad's events
 * ({@link #LEFT_APPLICATION}, {@link #CLOSED}) to the receiver it was started with.
 */
public class InterstitialAdActivity extends Activity {

	/**
	 * Result codes sent to the receiver; InterstitialAd matches on these values.
	 */
	static final int LEFT_APPLICATION = 1;
	static final int CLOSED = 2;

	private ResultReceiver events;

	static Intent createIntent(Context context, String markup, ResultReceiver events) {
		return new Intent(context, InterstitialAdActivity.class)
			.putExtra("InterstitialAdActivity.Markup", markup)
			.putExtra("InterstitialAdActivity.Events", events);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity must be started through createIntent, because the event receiver is read
		// from that intent.
		events = getIntent().getParcelableExtra("InterstitialAdActivity.Events");

		AdView adView = new AdView(this);
		adView.setOnLeaveAppListener(new OnLeaveApplicationListener() {
			@Override
			public void onLeaveApplication() {
				events.send(LEFT_APPLICATION, null);
			}
		});
		// The ad's own close (MRAID) closes the activity, as the close button does.
		adView.setMraidListener(new MRAIDListener() {
			@Override
			public void onStateChange(MRAIDState state) {
			}

			@Override
			public void onClose(MRAIDState state) {
				finish();
			}
		});
		adView.showMarkup(getIntent().getStringExtra("InterstitialAdActivity.Markup"));

		ImageButton close = new ImageButton(this);
		close.setImageResource(R.drawable.verve_browser_close);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		FrameLayout root = new FrameLayout(this);
		root.addView(adView);
		// The button is added last so it draws above the ad, in the top end corner.
		root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// CLOSED is sent only when the activity really finishes, not when it is destroyed for a
		// configuration change.
		if (isFinishing()) {
			events.send(CLOSED, null);
		}
	}
}
