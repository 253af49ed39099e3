// Stand-in for the Google Maps Android API v1 add-on (com.google.android.maps), written for this
// project from the app's callers; it is not that library. Maps are a device/renderer part.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base class of screens that hold a MapView.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
