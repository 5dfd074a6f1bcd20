/*
 * Shows the user's bookmarked places as one list grouped under intent separators, inside the
 * profile tab host. onCreate attaches an empty merge adapter to the list and starts getData.
 * getData's server task fetches the bookmarks and groups them by intent. On success it appends a
 * separator view and a business sub-adapter for each group. Tapping a row opens the business
 * detail screen; long-pressing opens a quick-actions dialog whose remove callback deletes the
 * bookmark on the server and drops the row locally.
 */
package com.ixlazo.alfred.activity.profile.tabs;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.adapter.MergeAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog.OnRemoveItem;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.BookmarkQueryResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BookmarksActivity extends ListActivity {
	
	private static final String TAG = BookmarksActivity.class.getSimpleName();

	/**
	 * Switches between the progress, content and blank views. Its Alfred comes from the parent
	 * ProfileTabActivity, so this activity must run inside that tab host or the cast fails.
	 */
	ThinkingAnimator switcher;
	
	ListView lv;
	
	AlfredApp mAppState;
	
	/**
	 * Starts empty and is filled group by group in onSuccess; the same instance stays attached to
	 * the list for the activity's life.
	 */
	MergeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.suggestions_list);
		
		mAppState = ((AlfredApp)this.getApplication());
		
		switcher = (ThinkingAnimator) findViewById(R.id.switcher);
		switcher.setAlfred(((ProfileTabActivity)getParent()).getAlfred());
		switcher.setBlankText("It seems you haven't saved any bookmarks yet!");
		
		lv = getListView();
        
        adapter = new MergeAdapter();
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				FlurryAgent.logEvent("bookmark_tap_place");
				// Hands the tapped business to the detail screen through the shared static
				// Business.mBusiness field, not through intent extras.
				Business.mBusiness = (Business) lv.getItemAtPosition(position);
		        startActivity(new Intent(BookmarksActivity.this, BusinessTabActivity.class));
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				FlurryAgent.logEvent("bookmark_longtap_place");
				Business b = (Business) lv.getItemAtPosition(position);
				QuickActionsDialog dialog = new QuickActionsDialog(BookmarksActivity.this, b, new OnRemoveItem() {
					@Override
					public void remove(final Business business) {
						FlurryAgent.logEvent("bookmark_tap_remove");
						// The server delete runs off the UI thread and any failure is only
						// printed, while the row below is removed at once whatever the outcome.
						new AsyncTask<Business, Void, Void>(){
							@Override
							protected Void doInBackground(Business... params) {
								try {
									HTTPGet.bookmarkRemove(mAppState.getLastKnownLocation(), 
											params[0].itemid);
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}
						}.execute(business);
						// position is the merged-list index captured at long-press time, which
						// counts separator rows as well as businesses.
						adapter.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
				dialog.show();
				
				// Returning false leaves the long press unconsumed, so the list's default
				// long-press handling can still follow.
				return false;
			}
		});
		
		getData();
	}
	
	private void getData(){
		new AsyncServerComms<Void, Void, BookmarkQueryResponse>(BookmarksActivity.this) {
			
			// Written on the background thread in doInBackground and read in onSuccess; it stays
			// null if the request or the parsing throws.
			Map<com.ixlazo.alfred.data.Intent, List<Business>> map;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				switcher.showProgressBar();
			}
			
			@Override
			protected BookmarkQueryResponse doInBackground(Void... params) {
				try {
					String json = HTTPGet.bookmarkQuery(mAppState.getLastKnownLocation());
	        		BookmarkQueryResponse bqr = 
							AlfredUtils.convertJSONToObject(json, BookmarkQueryResponse.class);
					map = AlfredUtils.sortByIntents(bqr.businesses);
					return bqr;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onSuccess(BookmarkQueryResponse result) {				
				try
				{
					// A null or empty map shows the blank text. Each group adds one separator view
					// and one sub-adapter, so two intents with three and one businesses add four
					// pieces to the merge adapter.
					if(map!=null && !map.isEmpty()) {
						
						for (Entry<com.ixlazo.alfred.data.Intent, List<Business>> curEntry : map.entrySet()) {
							adapter.addView(AlfredUtils.createIntentSeperator(curEntry.getKey(), getLayoutInflater()));
							adapter.addAdapter(createSubAdapter(curEntry.getValue()));
						}
						adapter.notifyDataSetChanged();
						switcher.showContent();
					}
					else
						switcher.showBlank();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					switcher.showBlank();
				}
			}
			
			@Override
			public void onRetry() {
				// A retry builds and executes a new task through getData.
				getData();
			}
		}.execute();
	}
	
	/**
	 * Per-group adapter using the bookmark row layout with light text; getScoreId returns 0 for
	 * every score, and each bound row logs its distance.
	 */
	private BusinessListAdapter createSubAdapter(List<Business> businesses) {
		return new BusinessListAdapter(this, R.layout.suggestions_bookmarks_list_item, businesses) {
			@Override
			public int getPriceId(String s) {
				return AlfredUtils.convertPriceDarkBackground(s);
			}
			
			@Override
			public int getScoreId(int score) {
				return 0;
			}
			
			@Override
			public void extraWork(View row, ViewHolder holder, Business b) {
				holder.businessName.setTextColor(Color.WHITE);
				holder.businessAddress.setTextColor(Color.GRAY);
				holder.businessPercentLiked.setTextColor(Color.LTGRAY);
				holder.businessDistance.setTextColor(Color.LTGRAY);
				holder.businessCategory.setTextColor(Color.GRAY);
				Log.d(TAG, "DISTANCE: " + b.distance);
			}
		};
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search key opens the parent tab host's search, and the menu key is only logged; in
		// both cases the event still reaches the default handling.
		if(keyCode==KeyEvent.KEYCODE_SEARCH)
		{
			FlurryAgent.logEvent("hardware_tap_find");
			((ProfileTabActivity)getParent()).goSearch(null);
		}
		else if(keyCode==KeyEvent.KEYCODE_MENU)
		{
			FlurryAgent.logEvent("hardware_tap_contextmenu");
		}
		
		return super.onKeyUp(keyCode, event);
	}
}
