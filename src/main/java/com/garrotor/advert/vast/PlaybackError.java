/*
 * Maps an ExoPlaybackException to a VastError code, which replaces the 900 passed to the
 * superclass.
 */
package com.garrotor.advert.vast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.net.SocketTimeoutException;

class PlaybackError extends VastError {
	PlaybackError(ExoPlaybackException exoError) {
		super(900);
		this.errorCode = mapErrorCode(exoError);
	}

	private int mapErrorCode(ExoPlaybackException error) {
		switch (error.type) {
			case ExoPlaybackException.TYPE_SOURCE:
				IOException e = error.getSourceException();
				if (e instanceof SocketTimeoutException) {
					return 402;
				} else if (e instanceof HttpDataSource.HttpDataSourceException) {
					return 401;
				}
			// Source errors that are neither timeouts nor HTTP failures fall through to here, so
			// they also get 405.
			default:
				return 405;
		}
	}

}
