/*
 * Forwards ad playback events to a ReactiveVideoTracker that MoatFactory builds with the partner
 * code. initTracking stores the tracker in adContent. trackAt turns integer event codes into
 * tracker calls, and each lifecycle and quartile event carries the ad duration truncated by an int
 * cast. stop ends tracking. trackAt and stop both do nothing while adContent is null, which is the
 * case when creation failed or after stop.
 */
package com.garrotor.advert.vast;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixdenor.analytics.mobile.vrv.MoatAdEvent;
import com.ixdenor.analytics.mobile.vrv.MoatAdEventType;
import com.ixdenor.analytics.mobile.vrv.MoatFactory;
import com.ixdenor.analytics.mobile.vrv.ReactiveVideoTracker;
import com.ixdenor.analytics.mobile.vrv.ReactiveVideoTrackerPlugin;

class MoatVideoTracker extends AdTracker<ReactiveVideoTracker, AdTracker.PositionSource> {

	protected MoatVideoTracker(@NonNull PositionSource positionSource, String partnerCode) {
		super(positionSource, partnerCode);
	}

	@Override
	protected void initTracking() {
		try {
			MoatFactory moatFactory = MoatFactory.create();
			// Any Throwable from creation, including a class missing at runtime, is swallowed and
			// leaves adContent unassigned, so tracking stays off.
			adContent = moatFactory.createCustomTracker(new ReactiveVideoTrackerPlugin(partnerCode));
		} catch (Throwable throwable) {
			// fail quietly
		}
	}

	@SuppressLint("SwitchIntDef")
	@Override
	void trackAt(int eventType, float volumeLevel) {
		if (adContent != null) {
			// Codes without a case, such as 2, 5, 8, 9 and 12, are ignored.
			switch (eventType) {
				case 0: // impression
					// The position source is cast to View, so it must be one or this throws
					// ClassCastException.
					adContent.trackVideoAd(trackingParams, (int) mediaSource.getAdDuration(), (View) mediaSource);
					break;
				case 1: // complete
					MoatAdEvent completeEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(completeEvent);
					break;
				case 3: // start
					MoatAdEvent startEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_START,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(startEvent);
					break;
				case 4: // stop
					MoatAdEvent stopEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_STOPPED,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(stopEvent);
					break;
				case 6: // pause
					MoatAdEvent pauseEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PAUSED,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(pauseEvent);
					break;
				case 7: // resume
					MoatAdEvent playEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_PLAYING,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(playEvent);
					break;
				case 14: // first quartile
					MoatAdEvent firstQuartileEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(firstQuartileEvent);
					break;
				case 15: // mid point
					MoatAdEvent midPointEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_MID_POINT,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(midPointEvent);
					break;
				case 16: // third quartile
					MoatAdEvent thirdQuartileEvent = new MoatAdEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE,
							(int) mediaSource.getAdDuration());
					adContent.dispatchEvent(thirdQuartileEvent);
					break;
				case 10: // mute
					// Mute and unmute pass fixed volume constants; volumeLevel is read only by the
					// volume change case.
					adContent.setPlayerVolume(MoatAdEvent.VOLUME_MUTED);
					break;
				case 11: // unmute
					adContent.setPlayerVolume(MoatAdEvent.VOLUME_UNMUTED);
					break;
				case 13: // volume change
					adContent.setPlayerVolume(volumeLevel);
					break;
			}
		}
	}

	@Override
	protected void stop() {
		if (adContent != null) {
			adContent.stopTracking();
			// Clearing adContent makes a second stop call a no-op.
			adContent = null;
		}
	}
}
