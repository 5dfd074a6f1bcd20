/*
 * Stand-in for the Google Maps v1 add-on (a map renderer that can't be had here). It keeps the
 * centre, zoom, spans and overlays so that the app's code runs; it draws no map.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/**
	 * Reads the items again from createItem.
	 */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public final Item getItem(int position) {
		return mItems.get(position);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Hands the tap to the last item whose marker, drawn at the item's point, holds it.
	 */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Point tapped = mapView.toPixels(p);
		for (int i = mItems.size() - 1; i >= 0; i--) {
			Point at = mapView.toPixels(mItems.get(i).getPoint());
			Rect marker = new Rect(mDefaultMarker.getBounds());
			marker.offset(at.x, at.y);
			if (marker.contains(tapped.x, tapped.y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
