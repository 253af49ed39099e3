package com.quadeto.malproff;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host part for Robolectric on SDK 35: ActivityThread asks whether an activity intent belongs to
 * the SDK sandbox through a package manager call Robolectric does not answer, so the children of
 * every ActivityGroup would never start. No intent of this app is a sandbox intent.
 */
@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
