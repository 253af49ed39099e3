// Stand-in for the Google Maps Android API v1 add-on (com.google.android.maps), written for this
// project from the app's callers; it is not that library. Maps are a device/renderer part.
package com.google.android.maps;

/**
 * Moves and zooms its MapView. Changes take effect at once.
 */
public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mapView.setZoom(zoomLevel);
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}
}
