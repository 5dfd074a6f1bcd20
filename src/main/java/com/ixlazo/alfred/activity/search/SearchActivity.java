package com.ixlazo.alfred.activity.search;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.view.handler.PricesImageViewHandler;
import com.ixlazo.alfred.activity.view.handler.SimpleDistanceSeekBarHandler;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.activity.view.impl.NotifyingScrollView;
import com.ixlazo.alfred.data.Address;
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Screen for building the shared search filter. A ViewSwitcher shows either a table with one row
 * per suggestion type or a list of typed-in matches. Choices go into Filter.mFilter, and done()
 * hands that filter to the suggestions screen.
 */
public class SearchActivity extends ListActivity implements View.OnClickListener, AbsListView.OnScrollListener {

	/* initialized in onCreate */
	AlfredApp mAppState;
	InputMethodManager imm;
	
	AnimatedAlfredImageView alfred;
	
	/**
	 * Each row type maps to the TextView that shows its choices and the set of suggestions picked
	 * for it. It is filled in onCreate for SERVING, THAT, SIMILAR_TO, NEAR and FOR only. addToMap
	 * ignores any other type.
	 */
	Map<Suggestion.TYPE, Pair<TextView, Set<Suggestion>>> map;
	ListView lv;
	ViewGroup clearDoneWrapper;
	EditText searchText;
	ViewSwitcher switcher;
    /**
     * Placeholder values only. Both colors are replaced from resources in onCreate before any row
     * is drawn.
     */
    int LIGHT_GRAY_COLOR = android.R.color.white;
    int LIGHT_GRAY_BLUE_COLOR = 0;

    private SimpleDistanceSeekBarHandler distanceBarHandler;

    private PricesImageViewHandler priceHandler;

    //adapter stuff
	SuggestionListAdapter adapter;
	TimedSuggestionFilter filter;

 	private static final int TABLE_VIEW_CHOICE = 0;
 	private static final int LIST_VIEW_CHOICE = 1;

    private static final String TAG = SearchActivity.class.getSimpleName();
	
	/**
	 * OnCreate
	 */

 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		/* Initializations */
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_activity);
		mAppState = (AlfredApp)this.getApplication();
		alfred = AnimatedAlfredImageView.get(SearchActivity.this);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		/* Set Filter if it doesn't exist */
		
		if(Filter.mFilter == null) {
			// Filter.mFilter is a static shared with the other search screens, so it is created
			// only when absent. updateMap, resetLocal and onClick read it without a null check, so
			// it must be set before updateMap runs below.
			Filter.mFilter = new Filter(mAppState.getLastKnownLocation(), new Filter(mAppState.getLastKnownLocation()),null);
		}
		
		/* Fill resources */
		
		LIGHT_GRAY_BLUE_COLOR = Color.parseColor(getString(R.color.light_blue_gray));
	    LIGHT_GRAY_COLOR = Color.parseColor(getString(R.color.light_gray));

   		map = new HashMap<Suggestion.TYPE, Pair<TextView, Set<Suggestion>>>();
   		
   		/* Set up View Switcher */
   		
		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		clearDoneWrapper = (ViewGroup) findViewById(R.id.filter_clear_done_wrapper);
		{ /* Initialize List View */
			{ /* Set up adapter */
				lv  = getListView();
				// List rows show the item's parent before its own text, joined by ": ". Matches of
				// every type appear in one list, and this tells them apart.
				adapter = new SuggestionListAdapter(this, R.layout.filter_search_activity_item, new ArrayList<Suggestion>(), Suggestion.TYPE.BLANK, alfred) {
		 			@Override
					public void extraWork(View v, ViewHolder holder, Suggestion item) {
						holder.text.setText(item.parent+": "+holder.text.getText());
					}
				};
				filter = adapter.getFilter();
				
				lv.setAdapter(adapter);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// Clearing the text after adding the item fires onTextChanged with an
						// empty string. That switches back to the table and empties the list, so
						// the new choice is seen at once.
						addToMap((Suggestion) lv.getItemAtPosition(position));
						searchText.setText("");
						FlurryAgent.logEvent("find_anything_inputbox_taponrow");
					}
				});
				lv.setOnScrollListener(this);
			}
		}
		
		{/* Populate map */
			map.put(Suggestion.TYPE.SERVING, new Pair<TextView, Set<Suggestion>>((TextView) findViewById(R.id.search_serving_text), new HashSet<Suggestion>()));
			map.put(Suggestion.TYPE.THAT, new Pair<TextView, Set<Suggestion>>((TextView) findViewById(R.id.search_that_text), new HashSet<Suggestion>()));
			map.put(Suggestion.TYPE.SIMILAR_TO, new Pair<TextView, Set<Suggestion>>((TextView) findViewById(R.id.search_similar_text), new HashSet<Suggestion>()));
			map.put(Suggestion.TYPE.NEAR, new Pair<TextView, Set<Suggestion>>((TextView) findViewById(R.id.search_location_text), new HashSet<Suggestion>()));
			map.put(Suggestion.TYPE.FOR, new Pair<TextView, Set<Suggestion>>((TextView) findViewById(R.id.search_intent_text), new HashSet<Suggestion>()));
		}
		
		{ /* Set up clickables */
			findViewById(R.id.search_serving_row).setOnClickListener(this);
			findViewById(R.id.search_that_row).setOnClickListener(this);
			findViewById(R.id.search_similar_row).setOnClickListener(this);
			findViewById(R.id.search_location_row).setOnClickListener(this);
			findViewById(R.id.search_intent_row).setOnClickListener(this);
			
			findViewById(R.id.item_clear_button).setOnClickListener(this);
			findViewById(R.id.item_done_button).setOnClickListener(this);
			findViewById(R.id.filter_clear_text).setOnClickListener(this);
		}
		
		{ /* Searchtext: filters the list and switches between table and list */
			
			searchText = (EditText) findViewById(R.id.filter_more_search_text);
			searchText.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Any typed text hides the clear/done bar, starts a timed filter and shows the
					// list. Empty text goes back to the table, which also clears the list and
					// shows the bar again.
					if(s.length() > 0) {
						clearDoneWrapper.setVisibility(View.GONE);
						filter.timedFilter(s);
						if(switcher.getDisplayedChild() != LIST_VIEW_CHOICE) switchToList();						
					}
					else switchToTable();
				}
				
				@Override
				public void afterTextChanged(Editable s) {}
			});
			
		}

        NotifyingScrollView scroll = (NotifyingScrollView) findViewById(R.id.scroll);
        scroll.setOnScrollListener(new NotifyingScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Any scroll of the table hides the soft keyboard.
                imm.hideSoftInputFromWindow(scroll.getApplicationWindowToken(), 0);
            }
        });

        distanceBarHandler = new SimpleDistanceSeekBarHandler(this) {
            @Override
            public void onProgressChanged(int progress, double calculatedProgress) {
                Log.d(SearchActivity.TAG, "PROGRESS: "+progress+"\t"+calculatedProgress);
                if(Filter.mFilter != null) {
                    // The slider writes its distance straight into the shared filter, so no extra
                    // step is needed in done().
                    Filter.mFilter.setDistance(calculatedProgress);
                }
            }
        };

        priceHandler  = new PricesImageViewHandler(this) {
            @Override
            public void onPriceClicked(String text, String priceId, boolean status) {
                if(priceId != null && Filter.mFilter != null) {
                    // Each tap toggles that price id in the filter. A null id changes nothing, but
                    // the tap is still logged.
                    if (Filter.mFilter.containsPrice(priceId)) {
                        Filter.mFilter.removePrice(priceId);
                    }
                    else Filter.mFilter.addPrice(priceId);
                }
                FlurryAgent.logEvent("find_tap_price");
            }
        };

        TextView distanceTitle = (TextView) findViewById(R.id.seekbar_title);
        distanceTitle.setTextColor(Color.WHITE);
        // The size is given in pixels because getTextSize returns pixels. This keeps the distance
        // title the same size as the price title.
        distanceTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView)findViewById(R.id.price_title)).getTextSize());
        ((TextView)findViewById(R.id.seekbar_text)).setTextColor(Color.WHITE);

		// Must run last, after the map, the adapter and both handlers exist, because it redraws
		// all of them from the filter.
		updateMap();

	}
	
	/**
	 * updateMap()
	 * 
	 * Clears current map displays, then populates map views with "Filter" data
	 * 
	 * @see com.ixlazo.alfred.activity.suggestions.data.Filter
	 */
	
	private void updateMap() {
		
		// Rows are reset to their defaults first, then every id already in the filter is shown
		// again through addToMap.
		resetLocal();
		
		for(Suggestion id : Filter.mFilter.getIds()) {
			addToMap(id);
		}
	}
	
	private void resetLocal() {
		
		for(Map.Entry<Suggestion.TYPE, Pair<TextView, Set<Suggestion>>> curEntry : map.entrySet()) {
		
			// The NEAR row shows an address instead of chosen ids. It uses the filter's location,
			// or else the last known location. Its chosen place is cleared like the other rows.
			if(curEntry.getKey().equals(Suggestion.TYPE.NEAR)) { //NEAR
			
				Address address;
				if(Filter.mFilter.getLocation() != null) {
					address = Filter.mFilter.getLocation().userReadableDest;
				}
				else {
					address = mAppState.getLastKnownLocation().userReadableDest;
				}
				Pair<TextView, Set<Suggestion>> curPair = map.get(Suggestion.TYPE.NEAR);
				if(address != null) {
					curPair.first.setText(address.address1+" "+address.city);
					curPair.first.setTextColor(LIGHT_GRAY_BLUE_COLOR);
				}
				else {
					curPair.first.setText(getDefaultText(Suggestion.TYPE.NEAR));
					curPair.first.setTextColor(LIGHT_GRAY_COLOR);
				}
				curPair.second.clear();
			}
			else {	//All other types
				Pair<TextView, Set<Suggestion>> curPair = curEntry.getValue();
				curPair.first.setText(getDefaultText(curEntry.getKey()));
				curPair.first.setTextColor(LIGHT_GRAY_COLOR);
				curPair.second.clear();
			}
		}
        // Without a filter, the slider goes back to 3 miles and all prices are switched off; with
        // one, both show the filter's distance and prices.
        if(Filter.mFilter == null) distanceBarHandler.setProgressByDistance(3.0);
        else distanceBarHandler.setProgressByDistance(Filter.mFilter.getDistance());
        if(Filter.mFilter == null) priceHandler.toggleAllOff();
        else priceHandler.populateFromSet(Filter.mFilter.getPrices());
	}
	
	/**
	 * onClick()
	 * 
	 * Valid Clicks:
	 * 
	 * 		ITEM_CLEAR:
	 * 			Clears all filter data
	 * 			Switches view to table to show it
	 * 			@see com.ixlazo.alfred.activity.suggestions.data.Filter#clearIds()
	 * 
	 * 		ITEM_DONE:
	 * 			Applies the choices, opens the suggestions and finishes the activity
	 * 
	 * 		FILTER_MORE_CLEAR_TEXT:
	 * 			Clears input text (EditText)
	 * 
	 * 		SEARCH_SERVING_ROW:
	 * 			Goes to MultipleSearchActivity for type SERVING
	 * 		
	 * 		SEARCH_THAT_ROW:
	 * 			Goes to MultipleSearchActivity for type THAT
	 * 
	 * 		SEARCH_SIMILAR_ROW:
	 * 			Goes to MultipleSearchActivity for type SIMILAR_TO
	 * 
	 * 		SEARCH_LOCATION_ROW:
	 * 			Goes to SingleSearchActivity for type NEAR
	 * 
	 * 		SEARCH_INTENT_ROW:
	 * 			Goes to SingleSearchActivity for type FOR
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		
			// The location is reset before resetLocal so the NEAR row shows the last known place.
			// The ids are cleared afterwards, and switching to the table empties the list.
			case R.id.item_clear_button: { 
				FlurryAgent.logEvent("find_tap_clear");
				Filter.mFilter.setLocation(mAppState.getLastKnownLocation());
				resetLocal();
				Filter.mFilter.clearIds();
				switchToTable();
				break;
			}
	
			case R.id.item_done_button: { //DONE
				done();
                FlurryAgent.logEvent("find_tap_done");
				break;
			}
			case R.id.filter_clear_text: { //TEXT
				searchText.setText("");
                FlurryAgent.logEvent("find_tap_clearinputbox");
				break;
			}
			case R.id.search_serving_row: {
				startActivityForResult(new Intent(this, MultipleSearchActivity.class).putExtra("filterMoreChoice", Suggestion.TYPE.SERVING), 0);
                FlurryAgent.logEvent("find_tap_serving");
				break;
			}
			case R.id.search_that_row: {
				startActivityForResult(new Intent(this, MultipleSearchActivity.class).putExtra("filterMoreChoice", Suggestion.TYPE.THAT), 0);
                FlurryAgent.logEvent("find_tap_search");
				break;
			}
			case R.id.search_similar_row: {
				startActivityForResult(new Intent(this, MultipleSearchActivity.class).putExtra("filterMoreChoice", Suggestion.TYPE.SIMILAR_TO), 0);
                FlurryAgent.logEvent("find_tap_similarto");
				break;
			}
			case R.id.search_location_row: {
				startActivityForResult(new Intent(this, SingleSearchActivity.class).putExtra("filterMoreChoice", Suggestion.TYPE.NEAR), 0);
                FlurryAgent.logEvent("find_tap_location");
				break;
			}
			case R.id.search_intent_row: {
				startActivityForResult(new Intent(this, SingleSearchActivity.class).putExtra("filterMoreChoice", Suggestion.TYPE.FOR), 0);
                FlurryAgent.logEvent("find_tap_placefor");
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * onBackPressed()
	 * 
	 * Performs only super()
	 */
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * done()
	 * 
	 * Cycles through the map putting in all current chosen IDs.
	 * Sets the mode to NP if none chosen, SEARCH if IDs are present.
	 * Sets the channel to the first <type>FOR ID chosen, or "wildcard" if none.
	 * 
	 */
	private void done() {
		// hasIds becomes true once any type has a choice. All chosen suggestions are added to the
		// filter on every pass.
		boolean hasIds = false;
		for(Pair<TextView, Set<Suggestion>> curPair : map.values()) {
			if(!hasIds && !curPair.second.isEmpty()) hasIds = true;
			for(Suggestion curSug : curPair.second) {
				Filter.mFilter.addId(curSug);
			}
		}
		
		if(hasIds) {
			Filter.mFilter.mode = Filter.MODE.SEARCH;
			// Sets are HashSets, so with several FOR choices, which one becomes the channel
			// follows hash order, not the order they were picked.
			Iterator<Suggestion> forSet = map.get(Suggestion.TYPE.FOR).second.iterator();
			if(forSet.hasNext()) Channel.mChannel = new Channel(forSet.next().id);
			else Channel.mChannel = new Channel("s1x0000009");
		}
		else {
			Filter.mFilter.mode = Filter.MODE.SERENDIPITY_NP;
			Channel.mChannel = new Channel("s1x0000009");
		}
		
		// This activity finishes after starting the suggestions screen, so back does not return
		// here.
		startActivity(new Intent(this, SuggestionsTabActivity.class));
		finish();

	}

	/**
	 * getDefaultText()
	 * 
	 * @see com.ixlazo.alfred.data.Suggestion.TYPE
	 * 
	 * Valid types:
	 *
	 * 		SERVING
	 * 		THAT
	 * 		SIMILAR_TO
	 * 		FOR
	 * 
	 * @returns the default text corresponding to each type
	 */
		
	private String getDefaultText(Suggestion.TYPE type) {
		Log.d(TAG,"Type for Default: "+type.toString());
		// Types not listed, such as NEAR, get an empty string. A NEAR row with no address
		// therefore shows no text.
		String toReturn = "";
		if(type.equals(Suggestion.TYPE.SERVING)) {
			toReturn = "Example: Italian or New American";
		}
		else if(type.equals(Suggestion.TYPE.SIMILAR_TO)) {
			toReturn = "Have a place in mind?";
		}
		else if(type.equals(Suggestion.TYPE.THAT)) {
			toReturn = "Example: Kid-friendly or Has WiFi";
		}
		else if(type.equals(Suggestion.TYPE.FOR)) {
			toReturn = "Example: Dinner, drinks, or dessert";
		}
		Log.d(TAG,"Type returning for Default: "+toReturn);
		return toReturn;
	}
	
	/**
	 * addToMap(Suggestion suggestion)
	 * 
	 * Given an suggestion, adds to appropriate second.
	 * @param Suggestion suggestion
	 */
	private void addToMap(Suggestion suggestion) {
		// Suggestions whose type has no row are dropped without error. Adding the same suggestion
		// twice leaves the set unchanged, because it is a Set.
		Suggestion.TYPE type = suggestion.parentAsType();
		Log.d(TAG, type.toString());
		String text = "";
		if(map.containsKey(type)) {
			Pair<TextView, Set<Suggestion>> pair = map.get(type);
			pair.second.add(suggestion);
			
			// The texts are joined with ", " and no comma follows the last one. For example,
			// {Italian, Thai} gives "Italian, Thai". The order follows the HashSet, not the order
			// of the picks.
			int count = 0;
			for(Suggestion curSug : pair.second) {
				text += curSug.text + ((count==pair.second.size()-1) ? "" : ", ");
				count++;
			}
			pair.first.setText(text);
			pair.first.setTextColor(LIGHT_GRAY_BLUE_COLOR);
			if(Filter.mFilter != null) Filter.mFilter.addId(suggestion);
			}
	}
	
	/**
	 * onActivityResult(int requestCode, int resultCode, Intent data)
	 * 
	 * Performs super(), then refreshes the map from the Filter
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The child screens write into Filter.mFilter directly. So the rows are redrawn on every
		// return, whatever the request or result code.
		updateMap();
	}
	
	/**
	 * switchToTable()
	 * 
	 * Makes the table visible
	 * Clears list
	 * 
	 * @see android.widget.ViewSwitcher#setDisplayedChild(int)
	 * @see com.ixlazo.alfred.activity.search.SearchActivity#TABLE_VIEW_CHOICE
	 * 
	 */
	private void switchToTable() {
		// The list is emptied so stale matches do not appear when the user next types.
		adapter.clear();
		switcher.setDisplayedChild(TABLE_VIEW_CHOICE);
		this.clearDoneWrapper.setVisibility(View.VISIBLE);
	}
	
	/**
	 * switchToList()
	 * 
	 * Makes the list visible
	 * 
	 * @see android.widget.ViewSwitcher#setDisplayedChild(int)
	 * @see com.ixlazo.alfred.activity.search.SearchActivity#LIST_VIEW_CHOICE
	 * 
	 */
	
	private void switchToList() {
		switcher.setDisplayedChild(LIST_VIEW_CHOICE);
	}

	/**
	 * onScrollStateChanged(AbsListView view, int scrollState)
	 * 
	 * Will clear the keyboard if the scroll state changes
	 * 
	 * @param AbsListView view
	 * @param int scrollState
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
	}

	/**
	 * onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount)
			
	 * @param AbsListView view
	 * @param int firstVisibleItem
	 * @param int visibleItemCount
	 * @param int totalItemCount
	 * 
	 * Overridden, does nothing
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {}

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session, which is closed in onStop.
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
        alfred.enter();

        // hide the keyboard shortly after the activity starts
        final Handler handler = new Handler();
        // Delayed by 100 ms so the keyboard is hidden after the window has taken focus, not
        // before.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                imm.hideSoftInputFromWindow(alfred.getApplicationWindowToken(),0);
            }
        }, 100);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    public void goHomeOrSettings(View v) {
        startActivity(new Intent(this, DashboardActivity.class));
        FlurryAgent.logEvent("find_tap_dashboard");
        finish();
    }

    public void goGroup(View v) {
        Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts a new instance of this same screen on top of the current one.
     */
    public void goSearch(View v) {
        startActivity(new Intent(this, SearchActivity.class));
        FlurryAgent.logEvent("find_tap_find");
    }

    public void goFeedback(View v) {
        AlfredUtils.goFeedback(this);
        FlurryAgent.logEvent("find_tap_feedback");
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.generic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        AlfredUtils.onOptionsItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }

}
