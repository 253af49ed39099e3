// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel;

import android.content.Context;

import com.melrerel.inbox.InboxHelper;
import com.melrerel.resources.R;

/**
 * The SDK's shared state, set up by Melrerel.Setup.
 */
public class MelrerelManager {

	private static Context context;
	private static Configuration configuration;
	private static InboxHelper helper;
	private static MelrerelClient client;

	static void setup(Context appContext, Configuration config) {
		context = appContext;
		configuration = config;
		helper = new InboxHelper(appContext);
		helper.getWritableDatabase();
		client = new MelrerelClient(config);
	}

	/**
	 * The id of the SDK resource "melrerel_default_" + name, looked up in the nested classes of
	 * com.melrerel.resources.R; 0 when there is none.
	 */
	public static int getResourceId(String name) {
		String fieldName = "melrerel_default_" + name;
		for (Class<?> type : R.class.getClasses()) {
			try {
				return type.getField(fieldName).getInt(null);
			} catch (NoSuchFieldException e) {
				// not of this type
			} catch (IllegalAccessException e) {
				// not readable
			}
		}
		return 0;
	}

	public static int getInboxListItemView() {
		return R.layout.melrerel_default_inbox_list_item_view;
	}

	public static Context getContext() {
		return context;
	}

	public static InboxHelper getHelper() {
		return helper;
	}

	public static MelrerelClient getClient() {
		return client;
	}

	/** How long a message screen waits for an inbox update, in ms. */
	public static long getAppInboxMessageTimeout() {
		return 3000;
	}

	public static int getMessageLoadTries() {
		return 3;
	}

	/** Pause between message load tries, in ms. */
	public static long getMessageLoadWait() {
		return 200;
	}
}
