/*
 * Shows the places the user liked, grouped by intent, followed by a separator and the places they
 * disliked, all in one merged list. onCreate builds the merge adapter in that order with empty
 * sub-adapters. It then starts getData for likes and getDislikes for dislikes, which fill those
 * sub-adapters independently. Tapping an intent row opens a sub-list of its businesses, tapping a
 * business opens its details, and long-pressing a disliked business can remove the dislike. The
 * static dislike flag asks the screen to scroll to the disliked section once that section has
 * rows.
 */
package com.ixlazo.alfred.activity.profile.tabs;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.adapter.IntentListAdapter;
import com.ixlazo.alfred.activity.adapter.MergeAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.profile.tabs.subtab.IntentBasedListActivity;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog.OnRemoveItem;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ListQueryResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Intent;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class PlacesILikeActivity extends ListActivity {
	
	private static final String TAG = PlacesILikeActivity.class.getSimpleName();
	private ThinkingAnimator flipper;
	private ListView lv;
	private IntentListAdapter intentAdapter;
	private BusinessListAdapter dislikeAdapter;
	private MergeAdapter adapter;
	private AlfredApp mAppState;
	/**
	 * Static, so it can be set before this screen is shown. It is cleared after scrolling in
	 * onResume or after the dislikes load, and in onDestroy so it does not outlive the instance.
	 */
	public static boolean dislike = false;
	/**
	 * The "Places Disliked" separator view; its getTop value is the scroll offset of the disliked
	 * section.
	 */
	private View top;
	
	/**
	 * Likes grouped by intent. getData's background task writes it and the click listener reads
	 * it; intent rows exist only after it is set.
	 */
	private Map<Intent, List<Business>> map;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_places_i_like);
		
		mAppState = ((AlfredApp)this.getApplication());

		flipper = (ThinkingAnimator) findViewById(R.id.flipper);
		
		flipper.setAlfred(((ProfileTabActivity)getParent()).getAlfred());
		flipper.setBlankText("It seems you haven't liked any places yet!");
		
		lv = getListView();
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Object item = lv.getItemAtPosition(position);
				if(item instanceof Intent){
					FlurryAgent.logEvent("mylikes_intentslist_tap_intent");
					Intent i = (Intent) item;
					// Passes the chosen intent and its businesses to the sub-list screen through a
					// static Pair field.
					IntentBasedListActivity.list = new Pair<Intent, List<Business>>(i,map.get(i));
					startActivity(new android.content.Intent(PlacesILikeActivity.this, IntentBasedListActivity.class));
				} else if(item instanceof Business){
					Business.mBusiness = (Business) item;
					startActivity(new android.content.Intent(PlacesILikeActivity.this, BusinessTabActivity.class));
				}
			}
		});
		lv.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, final int position, long arg3) {
				// Only Business rows get the dialog. Intent rows hold Intent objects, and the only
				// adapter of Business objects here is dislikeAdapter.
				if(lv.getItemAtPosition(position) instanceof Business) {
					final Business b = (Business) lv.getItemAtPosition(position);
					QuickActionsDialog dialog = new QuickActionsDialog(PlacesILikeActivity.this, b, new OnRemoveItem() {
						@Override
						public void remove(final Business business) {
							FlurryAgent.logEvent("mylikes_intentslist_tap_remove");
							new AsyncTask<Business, Void, Void>(){
								@Override
								protected Void doInBackground(Business... params) {
									try {
										HTTPGet.dislikeRemove(mAppState.getLastKnownLocation(), 
												params[0].itemid);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}
							}.execute(business);
							// Removes by object, not by position, so the intent rows and the
							// separator above do not shift the index. The server call runs in the
							// background and its failures are only printed.
							dislikeAdapter.remove(b);
							adapter.notifyDataSetChanged();
						}
					});
					dialog.show();
				}
				return false;
			}
		});
		
		// The order of the pieces fixes the list layout: intent rows first, then the separator,
		// then the disliked businesses.
		adapter = new MergeAdapter();
		
		intentAdapter = new IntentListAdapter(PlacesILikeActivity.this, R.layout.places_i_like_intent_list_item, new ArrayList<Intent>());
		adapter.addAdapter(intentAdapter);
		
		dislikeAdapter = createDislikeAdapter(new ArrayList<Business>());
		adapter.addView(top = AlfredUtils.createIntentSeperator("Places Disliked", getLayoutInflater()));
		adapter.addAdapter(dislikeAdapter);
		lv.setAdapter(adapter);
        
		getData();
		getDislikes();
	}
	/**
	 * synchronized holds the activity's lock only while the task is created and started, not while
	 * it runs.
	 */
	private synchronized void getData() {		
		new AsyncServerComms<Void, Void, ListQueryResponse>(PlacesILikeActivity.this) {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				flipper.showProgressBar();
			}

			@Override
			protected ListQueryResponse doInBackground(Void... params) {
				try {
					String json = HTTPGet.likeQuery(mAppState.getLastKnownLocation());
					ListQueryResponse lqr = 
							AlfredUtils.convertJSONToObject(json, ListQueryResponse.class);
					map = AlfredUtils.sortByIntents(lqr.businesses);
					return lqr;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			public void onSuccess(ListQueryResponse result) {
				if(!map.isEmpty()){
					for (Entry<Intent, List<Business>> curEntry : map.entrySet()) {
						// Each intent's count is the size of its group, so an intent with four
						// liked businesses shows four.
						curEntry.getKey().numberOfResults = curEntry.getValue().size();
						intentAdapter.add(curEntry.getKey());
					}
					intentAdapter.notifyDataSetChanged();
					flipper.showContent();
				} else
					flipper.showBlank();
			}
			
			@Override
			public void onRetry() {
				getData();
			}
		}.execute();
	}
	
	private void getDislikes(){
		// Unlike getData, this task has an empty onRetry, so a failed dislike load is not retried.
		new AsyncServerComms<Void, Void, ListQueryResponse>(PlacesILikeActivity.this, false) {
			
			@Override
			protected ListQueryResponse doInBackground(Void... params) {
				try {
					String json = HTTPGet.dislikeQuery(mAppState.getLastKnownLocation());
					return AlfredUtils.convertJSONToObject(json, ListQueryResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return null;
			}

			@Override
			public void onSuccess(ListQueryResponse result) {
				for (Business b : result.businesses) {
					dislikeAdapter.add(b);
				}
				adapter.notifyDataSetChanged();
				// If a scroll to the disliked section was requested, it happens now that the rows
				// exist; the flag is cleared either way.
				if(dislike)
					lv.scrollTo(0, top.getTop());
				dislike = false;
			}
			
			@Override
			public void onRetry() {
				
			}
		}.execute();
	}
	
	/**
	 * Disliked rows use the suggestion row layout with the user-score views hidden and the text
	 * recoloured for a dark background.
	 */
	private BusinessListAdapter createDislikeAdapter(List<Business> businesses) {
		return new BusinessListAdapter(this, R.layout.suggestions_list_item, businesses) {
			@Override
			public int getPriceId(String s) {
				return AlfredUtils.convertPriceWithBackground(s);
			}
			
			@Override
			public void extraWork(View row, ViewHolder holder, Business b) {
				holder.businessImgToUserScore.setVisibility(View.GONE);
				holder.businessToUserScore.setVisibility(View.GONE);
				holder.businessName.setTextColor(Color.WHITE);
				holder.businessAddress.setTextColor(Color.GRAY);
				holder.businessPercentLiked.setTextColor(Color.LTGRAY);
				holder.businessDistance.setTextColor(Color.LTGRAY);
				holder.businessCategory.setTextColor(Color.GRAY);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.arrow.getLayoutParams();
				// Passing 0 removes ALIGN_PARENT_BOTTOM, so the arrow is centred vertically
				// instead; its bottom padding is zeroed to match.
				lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
				lp.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.arrow.setPadding(holder.arrow.getPaddingLeft(), holder.arrow.getPaddingTop(), holder.arrow.getPaddingRight(), 0);
			}
		};
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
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
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Scrolls only when disliked rows have already loaded. Otherwise the flag stays set, and
		// getDislikes scrolls once loading finishes.
		if(dislike && dislikeAdapter!=null && !dislikeAdapter.isEmpty()) {
			dislike = false;
			lv.scrollTo(0, top.getTop());
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dislike = false;
	}
}
