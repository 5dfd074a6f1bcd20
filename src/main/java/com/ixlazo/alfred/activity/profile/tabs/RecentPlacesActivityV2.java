/*
 * Lists the user's recent places in an expandable list. onCreate builds an adapter over an empty
 * list and attaches it, then getData fetches recent places in the background, passing the last
 * known location. The places are added to the adapter while the ThinkingAnimator switches between
 * progress, content and a blank message.
 */
package com.ixlazo.alfred.activity.profile.tabs;

import android.app.ExpandableListActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ExpandableListView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.impl.RecentExpandableListAdapter;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.RecentPlacesQueryResponse;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.utils.AlfredUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentPlacesActivityV2 extends ExpandableListActivity {
	ProfileTabActivity mParentActivity;
	AlfredApp mAppState;
	ExpandableListView lv;
	ThinkingAnimator flipper;
	RecentExpandableListAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_recent_places_v2);
    		
    	mAppState = (AlfredApp) getApplication();
        mParentActivity = (ProfileTabActivity)getParent();
    		    	
    	lv = getExpandableListView();
    	
    	flipper = (ThinkingAnimator) findViewById(R.id.flipper);
    	// The animator gets the parent's Alfred object and the text to show when the server
    	// returns no places.
    	flipper.setAlfred(mParentActivity.getAlfred());
    	flipper.setBlankText("It seems you haven't been to any places recently!");
    	
    	List<Item> list = new ArrayList<Item>();
    	// The adapter starts empty and is attached before the request, so results are added to it
    	// in place rather than by replacing it.
    	this.adapter = new RecentExpandableListAdapter(this, list, this.lv, mParentActivity.getAlfred());
    	lv.setAdapter(this.adapter);
    	
    	getData();
    }
    
    private void getData() {
    	AsyncServerComms<Void, Void, RecentPlacesQueryResponse> authJsonAsync = new AsyncServerComms<Void, Void, RecentPlacesQueryResponse>(RecentPlacesActivityV2.this) {
			protected void onPreExecute() {
				super.onPreExecute();
				flipper.showProgressBar();
			}

			// Any failure while fetching or parsing is printed and makes this return null.
			protected RecentPlacesQueryResponse doInBackground(Void... params) {
				try{
	            	String response = HTTPGet.recentQuery(mAppState.getLastKnownLocation());
	            	return AlfredUtils.convertJSONToObject(response, RecentPlacesQueryResponse.class);
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
		        return null;
			}

			// A non-empty list is appended item by item, then one notifyDataSetChanged refreshes
			// the view before the content is shown; an empty list shows the blank message set in
			// onCreate.
			public void onSuccess(RecentPlacesQueryResponse result) {
                if(!result.businesses.isEmpty()){
                	for( Item item : result.businesses ){
                		adapter.add(item);
                	}
                	adapter.notifyDataSetChanged();
                	flipper.showContent();
                }else{
                	flipper.showBlank();
                }
			}

			// Retries by calling getData again, which creates a new task and shows the progress
			// bar again.
			public void onRetry() {
				getData();
			}
		};
		authJsonAsync.execute();
    }
    
    /**
     * The search key logs an event and asks the parent to start a search; the menu key is only
     * logged. Both then reach the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event){
    	if(keyCode == KeyEvent.KEYCODE_SEARCH){
    		FlurryAgent.logEvent("hardware_tap_find");
    		// find -- to start searching for places
    		((ProfileTabActivity)getParent()).goSearch(null);
    	}else if(keyCode == KeyEvent.KEYCODE_MENU){
    		FlurryAgent.logEvent("hardware_tap_contextmenu");
    		// context menu
    	}
    	
		return super.onKeyUp(keyCode, event);
    }
}
