/*
 * Supplies the library configuration on construction: it sets the SDK and secret keys, enables the
 * inbox and names SplashActivity as the default activity class.
 */
package com.quadeto.malproff.melrerel;

import com.melrerel.Configuration;
import com.quadeto.malproff.library.Global;

public class MelrerelConfiguration extends Configuration {
	
	private static final String TAG = "MelrerelConfiguration - ";
	
	public MelrerelConfiguration() {
		
		Global.logInfo(TAG + "MelrerelConfiguration - ");
		
		this.SetAppSDKKey("YOUR_MELREREL_SDK_KEY");
		this.SetAppSecretKey("YOUR_MELREREL_SECRET_KEY");
		this.SetMelrerelInboxEnable(true);
		this.SetAppDefaultActivityClass("com.quadeto.malproff.SplashActivity");
		
	}
}
