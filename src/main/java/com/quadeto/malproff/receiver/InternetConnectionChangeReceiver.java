package com.quadeto.malproff.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quadeto.malproff.library.Utils;

/**
 * Receives connectivity changes; also answers whether a network is available.
 */
public class InternetConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

	public static boolean CheckInternetConnection(Context context) {
		return Utils.isNetworkConnected(context);
	}
}
