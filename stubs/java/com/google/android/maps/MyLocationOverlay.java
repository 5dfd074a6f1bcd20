/*
 * Stand-in for the Google Maps v1 add-on (a map renderer that can't be had here). It keeps the
 * centre, zoom, spans and overlays so that the app's code runs; it draws no map.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;

/**
 * Keeps the user's location from the fixes it is given, and runs what waits for the first one.
 */
public class MyLocationOverlay extends Overlay implements LocationListener {

	private final List<Runnable> mFirstFix = new ArrayList<Runnable>();
	private GeoPoint mMyLocation;
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		return true;
	}

	public GeoPoint getMyLocation() {
		return mMyLocation;
	}

	/**
	 * Runs now when there is a fix, else on the first one.
	 */
	public boolean runOnFirstFix(Runnable runnable) {
		if (mMyLocation != null) {
			runnable.run();
			return true;
		}
		mFirstFix.add(runnable);
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (!mEnabled || location == null) {
			return;
		}
		mMyLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		for (Runnable runnable : mFirstFix) {
			runnable.run();
		}
		mFirstFix.clear();
	}
}
