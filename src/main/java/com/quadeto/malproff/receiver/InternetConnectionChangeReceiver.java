/*
 * Turns the two sync broadcasts into a start or stop of MalProffService, and any other action does
 * nothing. Also offers a static network check that callers can use without a broadcast.
 */
package com.quadeto.malproff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadeto.malproff.library.Global;
import com.quadeto.malproff.library.Utils;
import com.quadeto.malproff.service.MalProffService;

/**
 * Starts and stops MalProffService on the sync broadcasts; also answers whether a network is
 * available.
 */
public class InternetConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both branches use the same explicit intent for MalProffService, so stop is aimed at the
		// service that start launched.
		Intent service = new Intent(context, MalProffService.class);
		if (Global.ACTION_START_SYNCHRONIZATION_PROCESS.equals(intent.getAction()))
			context.startService(service);
		else if (Global.ACTION_STOP_SYNCHRONIZATION_PROCESS.equals(intent.getAction()))
			context.stopService(service);
	}

	/**
	 * Works without any broadcast and only forwards the check to Utils.isNetworkConnected.
	 */
	public static boolean CheckInternetConnection(Context context) {
		return Utils.isNetworkConnected(context);
	}
}
