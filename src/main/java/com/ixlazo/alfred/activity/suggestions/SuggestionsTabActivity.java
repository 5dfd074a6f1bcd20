/*
 * Hosts the card, list and map suggestion tabs, which share the business list this activity loads
 * from the server. It reads its channel from the static Channel.mChannel handoff. Every request
 * uses the channel id, or the shared Filter.mFilter ids, distance and location when a filter
 * exists. getDataFromServer(false) replaces the data. getMoreDateFromServer pages by offset and
 * appends until the server signals no more. Results from the filter, mini-teach and location
 * screens come back through onActivityResult and trigger reloads. A sliding filter drawer also
 * listens for filter changes and intercepts the back key while open.
 */
package com.ixlazo.alfred.activity.suggestions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.suggestions.drawer.SuggestionsFilterDrawer;
import com.ixlazo.alfred.activity.suggestions.tabs.SuggestionsCardActivity;
import com.ixlazo.alfred.activity.suggestions.tabs.SuggestionsListActivity;
import com.ixlazo.alfred.activity.suggestions.tabs.SuggestionsMapActivity;
import com.ixlazo.alfred.activity.teach.v2.MiniTeachActivityV2;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.activity.view.impl.ToggleImageView;
import com.ixlazo.alfred.activity.view.impl.ToggleTextView;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ChannelCreateResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.utils.AbstractDataChangingTabActivity;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class SuggestionsTabActivity extends AbstractDataChangingTabActivity<List<Business>> implements View.OnClickListener {
	
    // has more tracking
	private boolean isGettingMore = false; 
	/**
	 * Cleared when the server reports no more results and set again at the start of every request;
	 * paging is refused while it is false.
	 */
	public boolean hasMore = true;
	
	// whether the mini teach has been triggered already
	private boolean miniAsked = false;
	
	// outwardly communicate to other activities
	public AnimatedAlfredImageView alfred;
	public ImageView actionBarIntentIcon;
	public TextView  actionBarIntentText;
	/**
	 * FILTER_NOT_UPDATED and FILTER_UPDATED match the results FilterSearchActivity sets on back
	 * (-1) and done (0).
	 */
	public static final int FILTER_NOT_UPDATED = -1;
	public static final int FILTER_UPDATED     =  0;
	public static final int FILTER_MORE_REQUEST = 100;
    public static final int MINI_TEACH_TRIGGERED = 500;
    public static final int MINI_TEACH_SUCCESS   = 501;
    public static final int MINI_TEACH_FAIL      = 502;
	public static final int FILTER_LOCATION_UPDATE= 101;
	/**
	 * Tab tags; onClick switches tabs by these strings, so they must match the specs added in
	 * onCreate.
	 */
	public static final String CARD_VIEW_TAB = "Card View";
	public static final String LIST_VIEW_TAB = "List View";
	public static final String MAP_VIEW_TAB = "Map View";
	
	// buttons for tabs
    private Pair<ToggleImageView, ToggleTextView> 
      cardButton, listButton, mapButton;
    // current tab
    private TabHost mTabHost;
    // My Channel
    public Channel mChannel;
    private static final String TAG = SuggestionsTabActivity.class.getSimpleName();
    
    private AlfredApp mAppState;
    
    // handle filters
    private SuggestionsFilterDrawer slidingDrawerHandler;
    /**
     * Exposed so other screens can report filter changes to the drawer handler.
     */
    public Filter.OnFilterChangedListener filterChangedListener;
    
    // filter drawer
    private SlidingDrawer drawer;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestions_tabs);
		
		Log.d(TAG, "onCreate");
		
        mAppState = (AlfredApp)this.getApplication();
        isGettingMore = false;
		// Get the channel information, kept across a re-creation such as a rotation
		mChannel = savedInstanceState != null ? (Channel) savedInstanceState.getSerializable("channel") : Channel.mChannel;
		// Static handoff: the channel is taken once and cleared, so a later instance will not pick
		// up a stale channel.
		Channel.mChannel = null; // Clear the static channel reference
		
		// Starting up filters
		drawer = (SlidingDrawer) findViewById(R.id.drawer);
        // One handler object drives both drawer open and close events and also acts as the filter
        // change listener.
        slidingDrawerHandler = new SuggestionsFilterDrawer(mAppState, this, (ViewGroup)findViewById(R.id.content), drawer);
        filterChangedListener = slidingDrawerHandler;
        drawer.setOnDrawerCloseListener(slidingDrawerHandler);
        drawer.setOnDrawerOpenListener(slidingDrawerHandler);

        // animations and buttons for applet
		alfred = AnimatedAlfredImageView.get(this);
		actionBarIntentIcon = (ImageView) findViewById(R.id.action_bar_intent_icon);
		actionBarIntentText = (TextView) findViewById(R.id.action_bar_intent_text);
        if(mChannel != null){
    		actionBarIntentIcon.setImageResource(AlfredUtils.convertChannelIdToImage(mChannel.chid));
    		actionBarIntentText.setTypeface(Typeface.DEFAULT_BOLD);
    		actionBarIntentText.setText(mChannel.capitalCHName);
    	}

        // The first load starts before the tabs exist; the tabs read the shared data once it
        // arrives.
        getDataFromServer();

        // Set up tabs
		mTabHost = getTabHost();
		// turn on the dividers between tabs
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tabbar_divider);

		// Add a card view tab
		mTabHost.addTab(mTabHost.newTabSpec(CARD_VIEW_TAB)
				.setIndicator(AlfredUtils.createTabView(this, CARD_VIEW_TAB, R.drawable.tab_image_cardview_selector))
				.setContent(new Intent(this, SuggestionsCardActivity.class)));
		
		// and a list view tab
		mTabHost.addTab(mTabHost.newTabSpec(LIST_VIEW_TAB)
				.setIndicator(AlfredUtils.createTabView(this, LIST_VIEW_TAB, R.drawable.tab_image_listview_selector))
				.setContent(new Intent(this, SuggestionsListActivity.class)));

		// and a map view tab
		mTabHost.addTab(mTabHost.newTabSpec(MAP_VIEW_TAB)
				.setIndicator(AlfredUtils.createTabView(this, MAP_VIEW_TAB, R.drawable.tab_image_mapview_selector))
				.setContent(new Intent(this, SuggestionsMapActivity.class)));

		// set it initially to card view
		mTabHost.setCurrentTab(0);
		
		// set the images and messages to correct view
		cardButton = new Pair<ToggleImageView, ToggleTextView>((ToggleImageView)findViewById(R.id.suggestion_tab_card_view_button_img), (ToggleTextView)findViewById(R.id.suggestion_tab_card_view_button_text));
		// Each tab button is an icon/text pair switched together by enableTabDisableOthers.
		cardButton.first.init(R.drawable.tab_image_cardview_selector, R.drawable.tabbar_icon_cardview_pressed);
        cardButton.second.init(Color.GRAY, Color.WHITE);
		
		listButton = new Pair<ToggleImageView, ToggleTextView>((ToggleImageView)findViewById(R.id.suggestion_tab_list_view_button_img), (ToggleTextView)findViewById(R.id.suggestion_tab_list_view_button_text));
        listButton.first.init(R.drawable.tab_image_listview_selector, R.drawable.tabbar_icon_listview_pressed);
        listButton.second.init(Color.GRAY, Color.WHITE);
        
        mapButton = new Pair<ToggleImageView, ToggleTextView>((ToggleImageView)findViewById(R.id.suggestion_tab_map_view_button_img), (ToggleTextView)findViewById(R.id.suggestion_tab_map_view_button_text));
        mapButton.first.init(R.drawable.tab_image_mapview_selector, R.drawable.tabbar_icon_mapview_pressed);
        mapButton.second.init(Color.GRAY, Color.WHITE);
        
        // Matches the initial current tab 0, the card view.
        enableTabDisableOthers(cardButton, listButton, mapButton);
	}
	
    public void goHomeOrSettings(View v){
    	startActivity(new Intent(this, DashboardActivity.class));
    	FlurryAgent.logEvent("suggestions_tap_dashboard");
    	finish();
    }
    
    public void goGroup(View v){
    	Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
    }
    
    public void goSearch(View v){
    	startActivity(new Intent(this, SearchActivity.class));
    	FlurryAgent.logEvent("suggestions_tap_find");
    }
    
    public void goFeedback(View v){
    	AlfredUtils.goFeedback(this);
    	FlurryAgent.logEvent("suggestions_tap_feedback");
    }
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("channel", mChannel);
	}

	@Override
	protected void onDestroy() {
		slidingDrawerHandler.onDestroy();
		// Dropping the shared filter means the next suggestions session and filter screen start
		// from a fresh filter.
		Filter.mFilter = null;
		super.onDestroy();
	}
	
	public void getDataFromServer() {
		getDataFromServer (false);
	}
	
	/**
	 * With page false the request starts at offset 0 and replaces mAppState.currentCCR. With page
	 * true the offset is the current data size, so with 20 businesses loaded the request asks from
	 * 20 on and appends the new businesses to currentCCR.
	 */
	private void getDataFromServer(final boolean page) {
		// Optimistically reset; a response with the end code turns it off again.
		hasMore = true;
		AsyncServerComms<Void, Void, ChannelCreateResponse> comms = 
		  new AsyncServerComms<Void, Void, ChannelCreateResponse>(this) {
			@Override protected void onPreExecute() { 
				super.onPreExecute(); 
				notifyUpdatingData(page);
				alfred.waiting();
			}
			@Override
			protected ChannelCreateResponse doInBackground(Void... params) {	
				ChannelCreateResponse ccr = null;
				try {
					// Defaults are the channel's own id and a radius of 3.0 around the last known
					// location. A filter replaces all three, though its ids apply only when its id
					// list is non-empty.
					String idList = mChannel.chid;
					double radius = 3.0d;
					Location location = mAppState.getLastKnownLocation();
					if(Filter.mFilter != null){
						String idsFromFilter = Filter.mFilter.getIdList();
						if(idsFromFilter.length() > 0) {
							idList = idsFromFilter;
						}
						radius = Filter.mFilter.getDistance();
						location = Filter.mFilter.getLocation();
					}
					String result = HTTPGet.channelCreate(location, radius, idList, page ? data.size() : 0);
					ccr = AlfredUtils.convertJSONToObject(result, ChannelCreateResponse.class);
					// Code 5030 is treated as the end of the data: paging stops and listeners are
					// told no more is coming (in onSuccess, on the UI thread, after the data).
					if(ccr.result.code == 5030){
						hasMore = false;
					}else{
						hasMore = true;
						// Only the first page becomes currentCCR; later pages reach its business
						// list through setData, as that list is the tab data itself.
						if(!page)
						  mAppState.currentCCR = ccr;
						
					}
				}catch(Exception e) {
					e.printStackTrace();
					// Any failure, including a null response, yields a null result instead of
					// throwing out of the background thread.
					return null;
				}
				return ccr;
			}
			
			@Override protected void onPostExecute(ChannelCreateResponse result) {
				super.onPostExecute(result);
				// Only paging requests set isGettingMore, so only they clear it; this runs for
				// both success and failure so paging is not left locked.
				if(page) isGettingMore = false;
				alfred.stop();	
			}
			
			@Override public void onSuccess(ChannelCreateResponse result) {
				// The mini-teach screen opens at most once per activity instance, and only when
				// the server sends a non-empty training intent; the data is still shown either
				// way.
				if(!miniAsked && (result.training_intent!=null) && 
				  (result.training_intent.length() > 0)){
					// we need to get more information
					miniAsked = true;
     	            startActivityForResult(new Intent(SuggestionsTabActivity.this,
	                MiniTeachActivityV2.class).putExtra("teachMini",
					result.training_intent), MINI_TEACH_TRIGGERED);
				}
				setData(result.businesses, page);
				if(!hasMore) notifyOutOfData();
			}
			
			// A retry repeats the same mode, so a failed page request pages again instead of
			// reloading from the start.
			@Override public void onRetry() { getDataFromServer(page); }
			};
		
		comms.execute();
	}
	
	/**
	 * Synchronized together with the two flags, this makes sure only one page request runs at a
	 * time and none start after the end code.
	 */
	public synchronized void getMoreDateFromServer(){
		if(!hasMore||isGettingMore) return;
		isGettingMore = true;
		getDataFromServer(true);
	}

	@Override
	public List<Business> getDataInstance() {
		return new ArrayList<Business>();
	}
	
    /**
     * Turns the chosen pair on and every pair in the varargs off, so exactly one tab button looks
     * active.
     */
    private void enableTabDisableOthers(final Pair<ToggleImageView, ToggleTextView> enable, final Pair<ToggleImageView, ToggleTextView>... disable){
    	// ON
    	enable.first.toggleOn();
    	enable.second.toggleOn();
    	// rest OFF
    	for(final Pair<ToggleImageView, ToggleTextView> curToggle : disable){
    		curToggle.first.toggleOff();
    		curToggle.second.toggleOff();
    	}
    }
    
    
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.suggestion_tab_card_view_button:
			mTabHost.setCurrentTabByTag(CARD_VIEW_TAB);
			enableTabDisableOthers(cardButton, listButton, mapButton);
			FlurryAgent.logEvent("suggestions_tap_cardview");
			break;
		case R.id.suggestion_tab_list_view_button:
			mTabHost.setCurrentTabByTag(LIST_VIEW_TAB);
			enableTabDisableOthers(listButton, cardButton, mapButton);
			FlurryAgent.logEvent("suggestions_tap_listview");
			break;
		case R.id.suggestion_tab_map_view_button:
			mTabHost.setCurrentTabByTag(MAP_VIEW_TAB);
			enableTabDisableOthers(mapButton,cardButton, listButton);
			FlurryAgent.logEvent("suggestions_tap_mapview");
			break;
		}
	}
	
	public void onBackPressed(){
		Log.d(TAG, "onBackPressed");
		onBackPressedConsumed();
	}
	
	/**
	 * An open drawer takes the back press and is only closed; otherwise normal back navigation
	 * runs. The return value reports whether the drawer took it.
	 */
	public boolean onBackPressedConsumed() {
		boolean handled;
		if(drawer.isOpened()) {
			Log.d(TAG, "Closing Drawer");
			drawer.animateClose();
			handled = true;
		}else{
			Log.d(TAG, "Going Backward");
			super.onBackPressed();
			handled = false;
		}
		return handled;
	}
	
	// Menu things
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	AlfredUtils.onOptionsItemSelected(this, item);
        // Handle all of the possible menu actions.
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data) {
    	Log.d(TAG,"onActivityResult(" +requestCode+"," +resultCode+")");
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only FILTER_UPDATED from the filter screen reloads; FILTER_NOT_UPDATED (-1) leaves the
    	// current data alone. The drawer is closed first so the fresh results are visible.
    	if(requestCode == FILTER_MORE_REQUEST) {
    		switch(resultCode) {
    		case FILTER_UPDATED:
    			if(drawer.isOpened()) drawer.animateClose();
    			getDataFromServer();
    			break;
    		}
    	}else if(requestCode == MINI_TEACH_TRIGGERED){
    		switch(resultCode){
    		case MINI_TEACH_SUCCESS:
    			getDataFromServer();
    			break;
    		}
    		
    	}else if(requestCode == FILTER_LOCATION_UPDATE){
    		slidingDrawerHandler.updateLocation();
    	}
    	
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // The search key opens search but still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
        	goSearch(null);
        }

        return super.onKeyUp(keyCode, event);
    }
    
  	@Override protected void onStart() {
  		super.onStart();
  		// started
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
  	}
  	
  	@Override protected void onStop() {
  		super.onStop();
  		// finished
  		FlurryAgent.onEndSession(this);
  	}
  	
  	/**
  	 * Goes through onBackPressed, so an open drawer is closed instead of leaving the screen.
  	 */
  	public void goBack(View v) {
  		FlurryAgent.logEvent("suggestions_tap_navigation");
  		onBackPressed();
  	}
	
}
