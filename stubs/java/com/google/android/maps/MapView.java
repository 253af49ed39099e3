// Stand-in for the Google Maps Android API v1 add-on (com.google.android.maps), written for this
// project from the app's callers; it is not that library. Maps are a device/renderer part.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map surface: no tiles are fetched. It keeps a centre and a zoom level, fills itself with
 * a flat colour and draws its overlays, placing points with the Web Mercator projection.
 */
public class MapView extends View {

	private static final int MIN_ZOOM = 1;
	private static final int MAX_ZOOM = 21;
	private static final int TILE_SIZE = 256;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private GeoPoint center = new GeoPoint(0, 0);
	private int zoomLevel = MIN_ZOOM;
	private boolean builtInZoomControls;
	private boolean streetView;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
		builtInZoomControls = on;
	}

	public void setStreetView(boolean on) {
		streetView = on;
		invalidate();
	}

	public MapController getController() {
		return controller;
	}

	/** The live overlay list; what is in it is drawn. */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	void setZoom(int level) {
		zoomLevel = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, level));
		invalidate();
	}

	void setCenter(GeoPoint point) {
		center = point;
		invalidate();
	}

	/** Screen position of a point, relative to this view, for the current centre and zoom. */
	Point toPixels(GeoPoint point) {
		double[] p = worldPixels(point);
		double[] c = worldPixels(center);
		return new Point((int) Math.round(p[0] - c[0] + getWidth() / 2.0),
				(int) Math.round(p[1] - c[1] + getHeight() / 2.0));
	}

	private double[] worldPixels(GeoPoint point) {
		double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
		double lon = point.getLongitudeE6() / 1E6;
		double lat = Math.toRadians(point.getLatitudeE6() / 1E6);
		double x = (lon + 180) / 360 * worldSize;
		double y = (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * worldSize;
		return new double[] { x, y };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(streetView ? Color.rgb(229, 227, 223) : Color.rgb(170, 211, 223));
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}
}
