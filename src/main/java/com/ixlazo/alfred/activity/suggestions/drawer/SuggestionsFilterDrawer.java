/*
 * Connects a sliding filter drawer (location label, distance seek bar, price toggles, clear, done
 * and more buttons) to the shared static Filter.mFilter and reloads suggestions when the drawer
 * closes. Opening the drawer creates mFilter if it is null, with a baseline filter at the last
 * known location and this drawer as listener. Every edit then comes back through onFilterChanged,
 * which enables clear and done and switches the handle icon. On close, a changed filter triggers a
 * server reload, an unchanged one is discarded without reloading, and a null filter (after clear)
 * triggers a reload. The constructor registers for location updates, and onDestroy must be called
 * to unregister.
 */
package com.ixlazo.alfred.activity.suggestions.drawer;

import static com.ixlazo.alfred.activity.suggestions.data.Filter.mFilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.adapter.impl.SimpleSuggestionListAdapter;
import com.ixlazo.alfred.activity.search.FilterMoreActivity;
import com.ixlazo.alfred.activity.search.SingleSearchActivity;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.suggestions.data.Filter.OnFilterChangedListener;
import com.ixlazo.alfred.activity.view.handler.PricesImageViewHandler;
import com.ixlazo.alfred.activity.view.handler.SimpleDistanceSeekBarHandler;
import com.ixlazo.alfred.data.Address;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;
import com.ixlazo.location.data.LocationResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsFilterDrawer implements TabDataConsumer<List<Business>>, OnSeekBarChangeListener, OnClickListener, LocationResult<Location>, OnDrawerOpenListener, OnDrawerCloseListener, OnFilterChangedListener {
	private static final String TAG = SuggestionsFilterDrawer.class.getSimpleName();
	private AlfredApp mAppState;
	private ViewGroup drawerContent;
	private SlidingDrawer drawer;
	private TextView locationButton;
	private SimpleDistanceSeekBarHandler distanceBarHandler;
	private PricesImageViewHandler pricesHandler;
	private ImageView clearButton;
	private ImageView doneButton;
	SuggestionsTabActivity mParentActivity;
	int halfImageSize = 0;
	
	
	public SuggestionsFilterDrawer(AlfredApp appState,
			SuggestionsTabActivity context, final ViewGroup drawerContent, final SlidingDrawer drawer) {
		super();
		mAppState = appState;
		// Paired with unRegisterForLocationUpdates in onDestroy; without that call the app keeps
		// delivering locations to this drawer.
		mAppState.registerForLocationUpdates(this);
		mParentActivity = context;
		this.drawerContent = drawerContent;
		this.drawer = drawer;
		this.locationButton = (TextView) drawerContent.findViewById(R.id.suggestion_filter_location);
				
		// Requires a last known location with a readable address at construction time.
		Address curAddress = mAppState.getLastKnownLocation().userReadableDest;
		locationButton.setText(curAddress.address1 + " " + curAddress.city);
		locationButton.setTypeface(AlfredUtils.FONT_CHUNK);
		locationButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				mParentActivity.startActivityForResult(new Intent(mParentActivity, SingleSearchActivity.class)
				.putExtra("filterMoreChoice", Suggestion.TYPE.NEAR), SuggestionsTabActivity.FILTER_LOCATION_UPDATE);
				FlurryAgent.logEvent("filterdrawer_tap_location");
			}});
		
		// The handler turns seek bar progress into a distance, and writing it to the filter
		// triggers the change notification.
		distanceBarHandler = new SimpleDistanceSeekBarHandler(mParentActivity) {
			@Override
			public void onProgressChanged(int progress, double calculatedProgress) {
				if (mFilter != null) {
					mFilter.setDistance(calculatedProgress);
				}
			}
		};
		
		// With no filter, the bar shows 3, the same default distance a new Filter starts with.
		if(mFilter == null) distanceBarHandler.setProgressByDistance(3d);

		pricesHandler = new PricesImageViewHandler(mParentActivity) {
			@Override
			public void onPriceClicked(String price, String priceId, boolean on) {
				// Membership in the filter decides between removing and adding; the on flag is not
				// read. mFilter must exist here, which holds once the drawer has been opened.
				if(priceId != null){
					if(mFilter.containsPrice(priceId))
						mFilter.removePrice(priceId);
					else
						mFilter.addPrice(priceId);
					FlurryAgent.logEvent("filterdrawer_tap_price");
				}
			}
		};	
		
		
		this.clearButton = (ImageView)drawerContent.findViewById(R.id.suggestion_filter_clear_button);
		// Disabled until onFilterChanged reports that the filter differs from its baseline.
		this.clearButton.setEnabled(false);
		this.clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dropping the filter and repopulating resets every widget to defaults; closing
				// with a null filter then makes onDrawerClosed reload unfiltered data.
				mFilter = null;
				populate();
				drawer.animateClose();
				FlurryAgent.logEvent("filterdrawer_tap_clear");
			}
		});
		
		this.doneButton = (ImageView)drawerContent.findViewById(R.id.suggestion_filter_done_button);
		this.doneButton.setEnabled(false);
		this.doneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				drawer.animateClose();
				FlurryAgent.logEvent("filterdrawer_tap_done");
			}
		});
		
		Button moreButton = (Button)drawerContent.findViewById(R.id.suggestion_filter_more);
		moreButton.setTypeface(AlfredUtils.FONT_CHUNK);
		moreButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				mParentActivity.startActivityForResult(new Intent(mParentActivity, FilterMoreActivity.class), SuggestionsTabActivity.FILTER_MORE_REQUEST);
				FlurryAgent.logEvent("filterdrawer_tap_more");
			}
			
		});
		
		// Attaches to a filter that already existed from an earlier drawer instance, in place of
		// that drawer.
		if(mFilter != null) mFilter.listener = this;
		
		populate();
	}


	public AlertDialog createManualDiag(){
		// Builds a location picker whose autocomplete list holds only the "Current Location"
		// entry. Choosing an entry stores its Suggestion in the text view's tag, and OK applies
		// that tag to mFilter.
		AlertDialog.Builder builder = new AlertDialog.Builder(mParentActivity);
		builder.setTitle("Choose a location");
		LayoutInflater inflater = (LayoutInflater) mAppState.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.manual_location_dialog, null);
		final AutoCompleteTextView manualText = (AutoCompleteTextView) view.findViewById(R.id.manual_location_text);
		final List<Suggestion> listOfSuggestions = new ArrayList<Suggestion>();
		listOfSuggestions.add(new Suggestion("dest_loc=here", "Current Location","","",""));
		SuggestionListAdapter sla = new SimpleSuggestionListAdapter(
				mParentActivity, R.layout.suggestions_list_adapter_item, listOfSuggestions, Suggestion.TYPE.NEAR);
		manualText.setAdapter(sla);
		manualText.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				manualText.setTag(listOfSuggestions.get(position));
			}});
		
		builder.setView(view);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// If OK is pressed without picking a list entry, the tag is null and
						// neither the label nor the filter changes.
						if(manualText.getTag() != null){
							Suggestion suggestion = (Suggestion) manualText.getTag();
							Log.d(TAG, suggestion.toString());
							locationButton.setText(manualText.getText().toString());
							// The "dest_loc=here" id makes the filter use the device location,
							// which onLocationChanged then keeps updating. Any other entry becomes
							// a Location built from the suggestion and the last known location.
							if(suggestion.id.equals("dest_loc=here")){ 
								mFilter.setLocation(mAppState.getLastKnownLocation());
							}
							else{
								mFilter.setLocation(new Location(suggestion, mAppState.getLastKnownLocation()));
							}
						}
						break;
	
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.cancel();
						break;
				}
			}
		};
		builder.setPositiveButton("Ok", onClick);
		builder.setNegativeButton("Cancel", onClick);
		return builder.create();
	
	}


	/**
	 * These data, seek bar and paging callbacks are left empty; the drawer reacts only to drawer,
	 * filter and location events.
	 */
	@Override
	public void onDataChanged(List<Business> newData, boolean isPageData) {}


	@Override
	public void changeData(List<Business> data) {}




	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {}


	@Override
	public void onClick(View v) {

		v.getId();
		String price = null;
		if(price != null){
			if(mFilter.containsPrice(price))
				mFilter.removePrice(price);
			else
				mFilter.addPrice(price);
		}
		Log.d(TAG, "Current Filters: " +  mFilter );
	}


	/**
	 * Called through the registration made in the constructor; setLocation notifies the listener
	 * with the new change state.
	 */
	public void onLocationChanged(Location location) {
		// The filter follows the device only while it is around the device, not a place the user chose
		if(mFilter != null && (mFilter.getLocation() == null || "dest_loc=here".equals(mFilter.getLocation().destLocId)))
			mFilter.setLocation(location);
	}
	
	public void onDestroy() {
		mAppState.unRegisterForLocationUpdates(this);
	}
	
	/**
	 * Replaces the shared filter and refreshes the widgets from it; the new filter's listener is
	 * left as it was passed in.
	 */
	public void populate(Filter filter){
		mFilter = filter;
		populate();
	}
	
	
	/**
	 * Copies the filter into the widgets, or resets them to the last known address, distance 3 and
	 * no prices when there is none. It then calls onFilterChanged directly so the buttons and icon
	 * match.
	 */
	private void populate(){
		if(mFilter != null){
			if(mFilter.getLocation() != null){
				Address curLoc = mFilter.getLocation().userReadableDest;
				locationButton.setText(curLoc.address1 + " " + curLoc.city);
			}
			distanceBarHandler.setProgressByDistance(mFilter.getDistance());
			pricesHandler.populateFromSet(mFilter.getPrices());
			onFilterChanged(mFilter.hasChanged());
		}
		else{
			Address curLoc = mAppState.getLastKnownLocation().userReadableDest;
			locationButton.setText(curLoc.address1 + " " + curLoc.city);
			distanceBarHandler.setProgressByDistance(3d);
			pricesHandler.toggleAllOff();
			onFilterChanged(false);
		}
	}



	@Override
	public void onDrawerClosed() {
		FlurryAgent.logEvent("filterdrawer_closing");
		Log.d(TAG, "onDrawerClosed");
		drawerContent.setClickable(false);
		drawerContent.setFocusableInTouchMode(false);
		drawerContent.setFocusable(false);
		if (mFilter != null) {
			if (mFilter.hasChanged()) {
				((ImageView) drawer.getHandle())
						.setImageResource(R.drawable.tab_filter_on);
				mParentActivity.getDataFromServer();
			} else {
				((ImageView) drawer.getHandle())
						.setImageResource(R.drawable.tab_filter_off);
				// An unchanged filter is dropped, so the next open creates a new one; results
				// already match the unfiltered state, so nothing is reloaded.
				mFilter = null;
			}
		} else {
			((ImageView) drawer.getHandle())
					.setImageResource(R.drawable.tab_filter_off);
			// A null filter here follows a clear, so data is fetched again without filters.
			mParentActivity.getDataFromServer();
		}
	}
		


	@Override
	public void onDrawerOpened() {
		FlurryAgent.logEvent("filterdrawer_opening");
		Log.d(TAG, "onDrawerOpened");
		drawerContent.setClickable(true);
		drawerContent.setFocusableInTouchMode(true);
		drawerContent.setFocusable(true);
		if(mFilter == null){
			Log.d(TAG, "Filter is null, creating now one.");
			// The new filter and its baseline share the same location and defaults, so hasChanged
			// starts as false. Widgets are not repopulated on this path.
			mFilter = new Filter(mAppState.getLastKnownLocation(), new Filter(mAppState.getLastKnownLocation()),
					this);
		}
		else populate();
	}

	@Override
	public void onFilterChanged(boolean hasChanged) {
		Log.d(TAG, "onFilterChanged " + hasChanged);
		// Logging is wrapped so that a null mFilter does not stop the button and icon updates
		// below.
		try{
			Log.d(TAG, "EMPTY: " +  mFilter.emptyFilter);
			Log.d(TAG, "CURRENT: " +  mFilter);
		}
		catch(Exception e){}
		
		clearButton.setEnabled(hasChanged);
		doneButton.setEnabled(hasChanged);
		if (hasChanged)
			((ImageView) drawer.getHandle())
					.setImageResource(R.drawable.tab_filter_on);
		else
			((ImageView) drawer.getHandle())
					.setImageResource(R.drawable.tab_filter_off);
	}


	@Override
	public void onOutOfData() {}


	/**
	 * Requires a location on mFilter when it exists; with no filter the label falls back to the
	 * last known device address.
	 */
	public void updateLocation() {
		Address newAddress = null;
		if(mFilter != null){
			newAddress = mFilter.getLocation().userReadableDest;
			// nudge the distance so the current location is treated as a change
			if(mFilter.getLocation().destLocId.equals("dest_loc=here"))
				mFilter.setDistance(mFilter.getDistance()+0.001);
		}
		else
			newAddress = mAppState.getLastKnownLocation().userReadableDest;
		locationButton.setText(newAddress.address1 + " " + newAddress.city);
	}




	@Override
	public void onStartUpdating(boolean completePage) {
		
	}
}
