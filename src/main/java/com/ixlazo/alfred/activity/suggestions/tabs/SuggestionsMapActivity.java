/*
 * Shows the parent tab's businesses as pins on a map, with the user's position drawn as a second
 * overlay. The activity registers with its SuggestionsTabActivity parent, which holds the data,
 * and each onDataChanged callback rebuilds the pin overlay from that data. The requery button
 * writes the visible map center and width into the shared Filter.mFilter and asks the parent to
 * fetch. It then shows a progress bar, which the next data callback hides.
 */
package com.ixlazo.alfred.activity.suggestions.tabs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.suggestions.overlays.BusinessItemizedOverlay;
import com.ixlazo.alfred.activity.suggestions.overlays.data.BusinessOverlayItem;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.List;

public class SuggestionsMapActivity extends MapActivity implements TabDataConsumer<List<Business>>{
	private static final String TAG = SuggestionsMapActivity.class.getSimpleName();
	
	private MapView mapView;
	private MapController mapController;
	private List<Overlay> mOverlays;
	private SuggestionsTabActivity mParentActivity;

	private BusinessItemizedOverlay mBusinessItemizedOverlay;
	private ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestions_map_view);
		
		// Get Parent Activity
		mAppState = (AlfredApp)getApplication();
		// The cast throws ClassCastException unless the hosting tab activity is a
		// SuggestionsTabActivity. Registering lets the parent call onDataChanged when its business
		// list changes.
		mParentActivity = (SuggestionsTabActivity) getParent();

		mParentActivity.registerOnTabDataChanged(this);
		if(mParentActivity.data!=null){
			Log.d(TAG, "Size of Parent Data: "+mParentActivity.data.size());
		}
		
		pb = (ProgressBar) findViewById(R.id.map_requery_progress);
		
		mapView = (MapView) findViewById(R.id.mapview);
		mapController = mapView.getController();
		// This is the MapView's own overlay list, so adding or removing entries here changes what
		// the map draws.
		mOverlays = mapView.getOverlays();

		// Initialize user location overlay
		final MyLocationOverlay user = new MyLocationOverlay(this, mapView);
		// Runs once after the first location fix, centering on the user at zoom level 16.
		// postInvalidate is used because the callback may run off the UI thread.
		user.runOnFirstFix(new Runnable() {
			public void run() {
				mapView.postInvalidate();
				mapController.animateTo(user.getMyLocation());
				mapController.setZoom(16);
			}
		});
		user.enableMyLocation();
		// Seeds the overlay with the app's last known location so a position can show before the
		// first fix arrives.
		user.onLocationChanged(mAppState.getLastKnownLocation());
		mOverlays.add(user);
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.pin);
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		// Anchors the pin's bottom center on its geo point. For example, a 20x30 image gets bounds
		// (-10,-30,10,0).
		drawable.setBounds(-w / 2, -h, w / 2, 0);
		mBusinessItemizedOverlay = new BusinessItemizedOverlay(drawable, mapView);
		// Draws whatever data the parent already holds; later updates arrive through
		// onDataChanged.
		populateBusinesses();
		
		Button reQueryButton = (Button) findViewById(R.id.map_requery_button);

		reQueryButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Location loc = AlfredUtils.convertGeoPointToLocation(mapView.getMapCenter());
				
				// Filter.mFilter is shared static state. The first requery creates it with the map
				// center, a nested Filter from the last known location, and the parent's change
				// listener. Later taps only move its location.
				if (Filter.mFilter == null)
					Filter.mFilter = new Filter(loc, new Filter(mAppState.getLastKnownLocation()), mParentActivity.filterChangedListener);
				else
					Filter.mFilter.setLocation(loc);
				
				
				// Converts the visible longitude span to miles. Microdegrees divided by 1E6 give
				// degrees, times about 111319 meters per degree at the equator, divided by
				// 1609.344 meters per mile. For example, a span of 10000 gives 0.01 degrees,
				// 1113.19 m, about 0.69 miles.
				double distance = (mapView.getLongitudeSpan()/1E6)*111319/1609.344;
				Log.d(TAG, "Distance: "+distance);
				Filter.mFilter.setDistance(distance);
				mParentActivity.getDataFromServer();
				
				// The progress bar stays visible until onDataChanged hides it.
				runOnUiThread(new Runnable() {
					
					public void run() {
						pb.setVisibility(View.VISIBLE);
					}
				});
				FlurryAgent.logEvent("mapview_requery");
			}
		});
	}

	/* 
	 * Remove old list of businesses in itemized overlay, and refill it with
	 * the businesses from the parent activity's data 
	 */
	private void populateBusinesses() {
        // clear overlays
        mOverlays.remove(mBusinessItemizedOverlay);
        // Removing the overlay before clearing it and re-adding it at the end keeps the pin
        // overlay from being listed twice, however often this runs.
        mBusinessItemizedOverlay.clear();

        // add business items to overlays
        if (mParentActivity.data != null) {
            for (Business business : (List<Business>) (List) mParentActivity.data) {
            	// Each business location is cleaned before its pin item is built. A null data list
            	// leaves the map with an empty pin overlay.
            	business.location.cleanData();
            	mBusinessItemizedOverlay.addOverlay(new BusinessOverlayItem(business));
            }
        }

        // render onto the map
        mOverlays.add(mBusinessItemizedOverlay);
        mBusinessItemizedOverlay.populateBusinesses(); 
        mapView.postInvalidate(); 
	}
	
    /**
     * Steps the pin overlay's selection backward and logs the tap; forward below mirrors it.
     */
    public void back(View v)
    {
    	mBusinessItemizedOverlay.back();
    	FlurryAgent.logEvent("mapview_tap_left");
    }
    
    public void forward(View v)
    {
    	mBusinessItemizedOverlay.forward();
    	FlurryAgent.logEvent("mapview_tap_right");
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		return false; // No driving directions or traffic hints; return false
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// The parent gets the first chance to consume back; the default finish runs only if it
		// declines.
		if(!mParentActivity.onBackPressedConsumed()) {
			super.onBackPressed();
		}
	}

	public void onDataChanged(List<Business> data, boolean isPageData) {
		populateBusinesses();
		// Hides the progress bar shown by the requery button.
		pb.setVisibility(View.GONE);
	}

	public void onStartUpdating(boolean isPageData) {
		// Not used by this activity
	}

	public void onOutOfData() {
		// TODO Show Out of data message / loading icon 
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search key opens the parent's search, and the event still goes on to default
		// handling.
		if(keyCode==KeyEvent.KEYCODE_SEARCH) {
			mParentActivity.goSearch(null);
		}
		return super.onKeyUp(keyCode, event);
	}

	public void changeData(List<Business> newData) {
		// Not necessary by this activity
		
	}
	
	// ########################## FLURRY ################################
	private AlfredApp mAppState;
	
   @Override
    protected void onStart()
    {
        super.onStart();  
        // Sessions start in onStart and end in onStop, so each visible period is one analytics
        // session.
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
}
