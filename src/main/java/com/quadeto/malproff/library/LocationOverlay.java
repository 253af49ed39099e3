/*
 * Holds the pins in a list that ItemizedOverlay reads back through size and createItem, indexed
 * from zero in the order they were added.
 */
package com.quadeto.malproff.library;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map pins drawn with one marker, anchored at its bottom centre.
 */
public class LocationOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public LocationOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem overlay) {
		items.add(overlay);
		// populate is run after every add so the overlay reads size and createItem again and draws
		// the new pin.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
