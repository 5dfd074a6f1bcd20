/*
 * Stand-in for the Google Maps v1 add-on (a map renderer that can't be had here). It keeps the
 * centre, zoom, spans and overlays so that the app's code runs; it draws no map.
 */
package com.google.android.maps;

import android.view.MotionEvent;

public abstract class Overlay {

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/**
	 * A tap on the map at this point; true when the overlay took it.
	 */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
