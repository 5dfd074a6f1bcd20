/*
 * Small working replacement for the map balloon library, which can't be had here, written from
 * its one caller: a tap on an item shows its balloon over it, a click on the balloon's clickable
 * part reports the item, and back() / forward() move the balloon through the items.
 */
package com.readystatesoftware.mapviewballoons;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.ixlazo.alfred.view.CustomizableBalloonOverlayView;

public abstract class BalloonItemizedOverlay<Item extends OverlayItem> extends ItemizedOverlay<Item> {

	private final MapView mMapView;
	private CustomizableBalloonOverlayView<Item> mBalloon;
	private int mCurrentIndex = -1;

	public BalloonItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker);
		mMapView = mapView;
	}

	protected abstract CustomizableBalloonOverlayView<Item> createBalloonOverlayView();

	/**
	 * The balloon of this item was clicked; true when that was handled.
	 */
	protected boolean onBalloonTap(int index, Item item) {
		return false;
	}

	/**
	 * Id of the balloon's view that takes clicks.
	 */
	protected abstract int getClickableId();

	/**
	 * Id of the balloon's view that shows it is pressed.
	 */
	protected abstract int getBallonImageId();

	@Override
	protected boolean onTap(int index) {
		showBalloon(index);
		return true;
	}

	public void back() {
		if (mCurrentIndex > 0) {
			showBalloon(mCurrentIndex - 1);
		}
	}

	public void forward() {
		if (mCurrentIndex < size() - 1) {
			showBalloon(mCurrentIndex + 1);
		}
	}

	private void showBalloon(final int index) {
		mCurrentIndex = index;
		final Item item = getItem(index);
		if (mBalloon == null) {
			mBalloon = createBalloonOverlayView();
			mBalloon.findViewById(getClickableId()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBalloonTap(mCurrentIndex, getItem(mCurrentIndex));
				}
			});
			mBalloon.findViewById(getClickableId()).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					mBalloon.findViewById(getBallonImageId()).setPressed(action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE);
					return false;
				}
			});
		}
		mBalloon.setData(item);
		MapView.LayoutParams params = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, item.getPoint(), MapView.LayoutParams.BOTTOM_CENTER);
		if (mBalloon.getParent() == null) {
			mMapView.addView(mBalloon, params);
		} else {
			mBalloon.setLayoutParams(params);
		}
		mMapView.getController().animateTo(item.getPoint());
	}
}
