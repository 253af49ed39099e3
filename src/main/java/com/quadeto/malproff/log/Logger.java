package com.quadeto.malproff.log;

import android.util.Log;

/**
 * App-wide logging under one tag.
 */
public class Logger {

	private static final String TAG = "MalProff";

	/**
	 * The app's folder on external storage, for CSV, photo and audio files.
	 */
	public static String logDir = "/MalProff";

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void error(String message) {
		Log.e(TAG, message);
	}
}
