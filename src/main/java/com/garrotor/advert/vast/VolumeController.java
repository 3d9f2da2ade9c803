/*
 * Keeps a player volume in step with the device's music stream and the hardware volume keys. The
 * constructor reads the stream's index and maximum and turns them into a level from 0 to 1; for
 * example, index 6 of 15 gives 0.4. Volume up unmutes first if needed and then raises the index
 * and the level by one step. Volume down lowers them and mutes at index 0.
 */
package com.garrotor.advert.vast;

import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Helper class: handles volume of Video player. When user tapping volume controls on phone
 * will store volume level to apply to player.
 */
class VolumeController <T extends AdTracker.TrackerListener> {

	/**
	 * Starts muted, so the first volume-up press raises the listener's showMuteIcon and unmutes
	 * before the level steps up.
	 */
	private boolean muted = true;
	private float volumeLevel;
	private float volumeStep;
	private int maxVolume;
	private int currentVolume;
	private Context context;

	private T listener;

	VolumeController(@NonNull Context context, T listener) {
		this.context = context;
		this.listener = listener;

		readInitialVolume();
	}

	private void readInitialVolume() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		// Without an AudioManager every value stays 0, so the volume keys never change the level.
		if (audioManager != null) {
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			volumeStep = 1.0f / (float) maxVolume;
			volumeLevel = currentVolume * volumeStep;
		}
	}

	private void increaseVolume() {
		if (muted) {
			if (listener != null) {
				listener.showMuteIcon();
			}
			unmute();
		}

		if (currentVolume < maxVolume) {
			volumeLevel += volumeStep;
			applyVolume(volumeLevel, ++currentVolume);
		}
	}

	private void decreaseVolume() {

		if (currentVolume > 0) {
			volumeLevel -= volumeStep;
			// Stepping down to index 0 sets the level to exactly 0, since repeated float
			// subtraction may leave a small remainder.
			if (currentVolume == 1) {
				volumeLevel = 0.0f;
			}

			applyVolume(volumeLevel, --currentVolume);

			if (currentVolume == 0 && !muted) {
				if (listener != null) {
					listener.showUnmuteIcon();
				}
				mute();
			}
		}
	}

	void mute() {
		// Mute and unmute call the listener only when the state actually changes.
		if (!muted && listener != null) {
			muted = true;
			listener.setVolume(0f, 0, true);
		}
	}

	void unmute() {
		if (muted && listener != null) {
			muted = false;
			listener.setVolume(volumeLevel, currentVolume, false);
		}
	}

	private void applyVolume(float level, int volume) {
		// While muted, the index and level still move, but neither the listener nor the stream is
		// told.
		if (!muted && listener != null) {
			listener.setVolume(level, volume, null);
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
			}
		}
	}

	@Nullable
	Boolean onKeyEvent(int keyCode) {

		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			increaseVolume();
			// The result tells the caller which key was handled: true for up, false for down, null
			// for any other key.
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			decreaseVolume();
			return false;
		}

		return null;
	}

	boolean isMuted() {
		return muted;
	}

	void release() {
		context = null;
		listener = null;
	}
}
