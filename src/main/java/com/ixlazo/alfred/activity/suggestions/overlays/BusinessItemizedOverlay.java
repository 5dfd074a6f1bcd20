/*
 * Shows businesses as tappable markers on a Google map, each opening an info balloon. Callers add
 * BusinessOverlayItem objects to an internal list, and the base balloon overlay reads them back
 * through createItem and size once populate has run. Each balloon is a BusinessOverlayView that
 * shares this overlay's image loader and marker-derived margins. Tapping a balloon stores the
 * business in the static Business.mBusiness and opens BusinessTabActivity. A double tap on the map
 * is intercepted to zoom in around the touch point.
 */
package com.ixlazo.alfred.activity.suggestions.overlays;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.flurry.android.FlurryAgent;
import com.google.android.imageloader.ImageLoader;
import com.google.android.maps.MapView;
import com.readystatesoftware.mapviewballoons.BalloonItemizedOverlay;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.suggestions.overlays.data.BusinessOverlayItem;
import com.ixlazo.alfred.activity.suggestions.overlays.view.BusinessOverlayView;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.view.CustomizableBalloonOverlayView;
import com.ixlazo.imageloading.data.BitmapHandler;
import com.ixlazo.imageloading.data.PrefetchHandler;

import java.util.ArrayList;
import java.util.List;

public class BusinessItemizedOverlay extends BalloonItemizedOverlay<BusinessOverlayItem> {

	/**
	 * Backing store read by createItem and size; the map only sees changes after populate has run.
	 */
	private final List<BusinessOverlayItem> list = new ArrayList<BusinessOverlayItem>();
	private MapView mapView;
	private Context mContext;
	private GestureDetector gestures;
	private ImageLoader imageLoader;
	/**
	 * These defaults are replaced in the constructor by half the marker's intrinsic width and
	 * height, which every balloon view receives as padding.
	 */
	private int marginLeft = 5;
	private int marginTop = -10;

	public BusinessItemizedOverlay(Drawable defaultMarker, MapView mapView) {
		super(defaultMarker, mapView);
		this.mapView = mapView;
		mContext = mapView.getContext();
		// Fed from onTouchEvent, so double taps are seen before the base overlay handles the
		// event.
		gestures = new GestureDetector(new DoubleTapGesture());
		marginLeft = defaultMarker.getIntrinsicWidth()/2;
		marginTop = defaultMarker.getIntrinsicHeight()/2;
		imageLoader = new ImageLoader(new BitmapHandler(mContext), new PrefetchHandler(mContext));
		// Populating the empty list up front leaves the overlay in a usable state with zero items.
		populate();
	}
	
	public void addOverlay(BusinessOverlayItem overlay) {
		list.add(overlay);
		populate();
	}
	
	@Override
	protected BusinessOverlayItem createItem(int i) {
	  return list.get(i);
	}

	@Override
	public int size() {
	  return list.size();
	}
	
	/**
	 * Clearing does not call populate, so the map keeps the old items until populateBusinesses or
	 * addOverlay runs.
	 */
	public void clear() {
	  list.clear();
	}
	
	public void populateBusinesses() {
	  populate();
	}

  @Override
  protected CustomizableBalloonOverlayView<BusinessOverlayItem> createBalloonOverlayView() {
      return new BusinessOverlayView(mContext, imageLoader, marginTop, marginLeft);
  }
  
  @Override
  protected boolean onBalloonTap(int index, BusinessOverlayItem item) {
	  // The selected business is passed through a static field instead of the intent, so it must
	  // be set before the activity starts.
	  Business.mBusiness = item.mBusiness;
	  mContext.startActivity(new Intent(mContext, BusinessTabActivity.class));
	  FlurryAgent.logEvent("mapview_tap_place");
      return true;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event, MapView mapView) {
      // A double tap makes the detector return true and the event stops here; single taps return
      // false and fall through to the base overlay's marker handling.
      return gestures.onTouchEvent(event) ? true : super.onTouchEvent(event, mapView);
  }

  @Override
  protected int getClickableId() {
  	return R.id.callout_gallery_content;
  }

  @Override
  protected int getBallonImageId() {
  	// The balloon image id and the clickable id are the same view.
  	return R.id.callout_gallery_content;
  }

  // Zooms the map in around the point that was double-tapped
  class DoubleTapGesture extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onDoubleTap(MotionEvent e) {
          mapView.getController().zoomInFixing((int) e.getX(), (int) e.getY());
          return true;
      }

      @Override
      public boolean onSingleTapConfirmed(MotionEvent e) {
          return false;
      }

      @Override
      public boolean onSingleTapUp(MotionEvent e) {
          return false;
      }
  }
}
