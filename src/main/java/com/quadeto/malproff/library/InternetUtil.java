/*
 * Forwards the connectivity question to Utils.isNetworkConnected.
 */
package com.quadeto.malproff.library;

import android.content.Context;

public class InternetUtil {

	public static boolean isInternetConnectivityAvailable(Context context) {
		return Utils.isNetworkConnected(context);
	}
}
