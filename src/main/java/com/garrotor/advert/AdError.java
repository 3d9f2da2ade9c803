package com.garrotor.advert;

/**
 * A failed ad request. The cause tells what went wrong; the error code is the SDK's integer error
 * code, the same kind the video listeners get in onAdFailed.
 */
public class AdError extends Exception {

	private final int errorCode;

	public AdError(int errorCode, Throwable cause) {
		// The cause keeps the underlying exception, and the message is taken from it.
		super(cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
