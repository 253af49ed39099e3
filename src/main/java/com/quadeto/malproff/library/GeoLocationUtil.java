/*
 * Returns one last-known position, taking whichever of the GPS and network fixes is newer, and
 * never asks the providers for a fresh update.
 */
package com.quadeto.malproff.library;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GeoLocationUtil {

	/**
	 * The newest last known location of the enabled GPS and network providers, or null.
	 */
	public static Location getGeoLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
				if (lm.isProviderEnabled(provider)) {
					Location l = lm.getLastKnownLocation(provider);
					// GPS is checked first, so when both fixes share a time the GPS fix is kept,
					// because only a strictly later time replaces it.
					if (l != null && (best == null || l.getTime() > best.getTime())) {
						best = l;
					}
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
