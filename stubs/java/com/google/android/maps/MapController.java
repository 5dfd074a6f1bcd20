/*
 * Stand-in for the Google Maps v1 add-on (a map renderer that can't be had here). It keeps the
 * centre, zoom, spans and overlays so that the app's code runs; it draws no map.
 */
package com.google.android.maps;

public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point, mMapView.getZoomLevel());
	}

	public int setZoom(int zoomLevel) {
		mMapView.moveTo(mMapView.getMapCenter(), zoomLevel);
		return mMapView.getZoomLevel();
	}

	/**
	 * Zooms in one level, keeping the point under these pixels where it is.
	 */
	public boolean zoomInFixing(int xPixel, int yPixel) {
		GeoPoint fixed = mMapView.fromPixels(xPixel, yPixel);
		GeoPoint center = mMapView.getMapCenter();
		mMapView.moveTo(new GeoPoint((center.getLatitudeE6() + fixed.getLatitudeE6()) / 2,
				(center.getLongitudeE6() + fixed.getLongitudeE6()) / 2), mMapView.getZoomLevel() + 1);
		return true;
	}
}
