// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel.utils;

import android.util.Log;

/**
 * The SDK's debug log.
 */
public class Utils {

	private static final String TAG = "Melrerel";

	public static void Debug(String message) {
		Log.d(TAG, message);
	}

	public static void DebugException(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
