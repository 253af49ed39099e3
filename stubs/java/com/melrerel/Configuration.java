// Stand-in for the Melrerel push SDK (com.melrerel), written for this project from the app's callers;
// it is not that SDK.
package com.melrerel;

/**
 * The app's settings for the SDK; the app subclasses it and calls the setters in its constructor.
 */
public class Configuration {

	String appSDKKey;
	String appSecretKey;
	boolean inboxEnabled;
	String appDefaultActivityClass;

	public void SetAppSDKKey(String key) {
		appSDKKey = key;
	}

	public void SetAppSecretKey(String secret) {
		appSecretKey = secret;
	}

	public void SetMelrerelInboxEnable(boolean enable) {
		inboxEnabled = enable;
	}

	public void SetAppDefaultActivityClass(String className) {
		appDefaultActivityClass = className;
	}
}
