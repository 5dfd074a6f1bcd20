/*
 * Stand-in for the Google Maps v1 add-on (a map renderer that can't be had here). It keeps the
 * centre, zoom, spans and overlays so that the app's code runs; it draws no map.
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shows the views laid out at points of the map, and hands touches and taps to its overlays. The
 * map is a flat grid: at zoom z the world is 256 * 2^z pixels wide.
 */
public class MapView extends ViewGroup {

	private final MapController mController = new MapController(this);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private GeoPoint mCenter = new GeoPoint(0, 0);
	private int mZoom = 1;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return mController;
	}

	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	public int getZoomLevel() {
		return mZoom;
	}

	/**
	 * Microdegrees from the left edge of the view to its right edge.
	 */
	public int getLongitudeSpan() {
		return (int) (getWidth() * microdegreesPerPixel());
	}

	void moveTo(GeoPoint center, int zoom) {
		if (center != null) {
			mCenter = center;
		}
		mZoom = Math.max(1, Math.min(21, zoom));
		requestLayout();
	}

	private double microdegreesPerPixel() {
		return 360E6 / (256.0 * (1 << mZoom));
	}

	Point toPixels(GeoPoint p) {
		double scale = microdegreesPerPixel();
		return new Point((int) Math.round(getWidth() / 2 + (p.getLongitudeE6() - mCenter.getLongitudeE6()) / scale),
				(int) Math.round(getHeight() / 2 - (p.getLatitudeE6() - mCenter.getLatitudeE6()) / scale));
	}

	GeoPoint fromPixels(int x, int y) {
		double scale = microdegreesPerPixel();
		return new GeoPoint((int) (mCenter.getLatitudeE6() - (y - getHeight() / 2) * scale),
				(int) (mCenter.getLongitudeE6() + (x - getWidth() / 2) * scale));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		for (int i = mOverlays.size() - 1; i >= 0; i--) {
			if (mOverlays.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint tapped = fromPixels((int) event.getX(), (int) event.getY());
			for (int i = mOverlays.size() - 1; i >= 0; i--) {
				if (mOverlays.get(i).onTap(tapped, this)) {
					break;
				}
			}
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			Point at = toPixels(((LayoutParams) child.getLayoutParams()).point);
			int left = at.x - child.getMeasuredWidth() / 2;
			child.layout(left, at.y - child.getMeasuredHeight(), left + child.getMeasuredWidth(), at.y);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	/**
	 * A view's place on the map: its bottom centre sits on the point, the one alignment the app uses.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int BOTTOM_CENTER = 81;

		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
		}
	}
}
