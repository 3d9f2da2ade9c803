package com.garrotor.advert;

import android.util.Log;

/**
 * The SDK's log. Messages at or above the print level (android.util.Log levels; info by default)
 * go to logcat under one tag. The short names (e, d, logDebug, log) are the same levels as the
 * long ones.
 */
public final class Logger {

	private static final String TAG = "AdSDK";

	/**
	 * Info by default, so debug messages are hidden until the level is lowered.
	 */
	private static int printLevel = Log.INFO;

	private Logger() {
	}

	static void setPrintLevel(int level) {
		printLevel = level;
	}

	public static void debug(String message) {
		print(Log.DEBUG, message);
	}

	public static void info(String message) {
		print(Log.INFO, message);
	}

	public static void logWarning(String message) {
		print(Log.WARN, message);
	}

	public static void error(String message) {
		print(Log.ERROR, message);
	}

	public static void d(String message) {
		debug(message);
	}

	public static void logDebug(String message) {
		debug(message);
	}

	public static void log(String message) {
		debug(message);
	}

	public static void e(String message) {
		error(message);
	}

	private static void print(int level, String message) {
		// Levels follow android.util.Log (2 verbose up to 7 assert). A message below printLevel is
		// dropped.
		if (level >= printLevel) {
			// A null message prints as "null".
			Log.println(level, TAG, String.valueOf(message));
		}
	}
}
