// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel;

import android.content.Context;

/**
 * The SDK's entry point: Setup keeps the context and configuration and opens the inbox store.
 */
public class Melrerel {

	private static boolean started;

	public static void Setup(Context context, Configuration configuration) {
		MelrerelManager.setup(context.getApplicationContext(), configuration);
	}

	public static void onStart() {
		started = true;
	}

	/** Stops the SDK and releases its inbox store. */
	public static void onStop() {
		started = false;
		if (MelrerelManager.getHelper() != null)
			MelrerelManager.getHelper().close();
	}

	public static boolean isReady() {
		return started && MelrerelManager.getHelper() != null;
	}

	/** Messages in the inbox that are neither read nor deleted. */
	public static int getUnreadMessages() {
		return MelrerelManager.getHelper().countUnread();
	}
}
