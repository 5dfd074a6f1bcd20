/*
 * Shows the businesses handed over through the static list field as a tappable list, or a blank
 * message when that field is null or holds no businesses. A tap stores the chosen business in the
 * static Business.mBusiness and opens BusinessTabActivity. A long press opens QuickActionsDialog,
 * whose remove action asks the server to drop the like on a background thread and removes the row
 * once that call succeeds. Callers must set list before starting this activity, and finish()
 * clears it again.
 */
package com.ixlazo.alfred.activity.profile.tabs.subtab;

import android.app.ListActivity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog.OnRemoveItem;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Intent;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class IntentBasedListActivity extends ListActivity {
	
	private ListView lv;
	private AlfredApp mAppState;
	/**
	 * Static hand-off read only in onCreate; finish() sets it to null, so a later launch that
	 * skips assigning it shows the blank state.
	 */
	public static Pair<Intent, List<Business>> list;
    private ThinkingAnimator switcher;
    private static final String TAG = IntentBasedListActivity.class.getSimpleName();
    
	BusinessListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intent_based_list_activity);
		
		Log.d(TAG, "onCreate");

		mAppState = (AlfredApp) getApplication();

		switcher = (ThinkingAnimator) findViewById(R.id.flipper);
		switcher.setBlankText("It seems there are no results here");
		// On the blank path the method returns before the adapter and listeners are set up, so
		// adapter stays null for this instance.
		if(list == null || list.second.isEmpty()) {
			switcher.showBlank();
			return;
		}
		
		AlfredUtils.setNavigation(this,list.first);
		
		lv = getListView();

		// Wraps list.second in a new ArrayList, so the adapter gets its own list rather than the
		// shared one.
		adapter = createAdapter(new ArrayList<Business>(list.second));

		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlurryAgent.logEvent("mylikes_insideintent_tap_place");
				// The detail screen gets the business through this static field; the extra only
				// carries the row position.
				Business.mBusiness = adapter.getItem(position);
				startActivity(new android.content.Intent(
						IntentBasedListActivity.this,
						BusinessTabActivity.class).putExtra(
						"businessChoice", position));
			}

		});

		lv.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				FlurryAgent.logEvent("mylikes_insideintent_longtap_place");
				// Declared final so the background task's onPostExecute can remove this same
				// object from the adapter.
				final Business selectedBusiness = (Business) lv
						.getItemAtPosition(position);
				new QuickActionsDialog(IntentBasedListActivity.this,
						selectedBusiness, new OnRemoveItem() {

							@Override
							public void remove(Business b) {
								FlurryAgent.logEvent("mylikes_insideintent_tap_remove");
								// The server call runs on a background thread and a failure is
								// only printed. The row is removed once the request succeeds.
								new AsyncTask<Business, Void, Boolean>() {

									@Override
									protected Boolean doInBackground(
											Business... params) {
										try {
											HTTPGet.likeRemove(
													mAppState
															.getLastKnownLocation(),
													params[0].itemid);
										} catch (Exception e) {
											e.printStackTrace();
											return false;
										}
										return true;
									}

									@Override
									protected void onPostExecute(Boolean removed) {
										// removed is false when likeRemove threw, so the row stays
										// visible and the list matches what the server still
										// holds.
										if (removed) {
											adapter.remove(selectedBusiness);
											adapter.notifyDataSetChanged();
										}
									}
								}.execute(b);
							}
						}).show();
				return true;
			}
		});
		
		switcher.showContent();

	}

	private BusinessListAdapter createAdapter(List<Business> businesses) {
		return new BusinessListAdapter(this,
				R.layout.suggestions_list_item, businesses) {

			@Override
			public void extraWork(View convertView, ViewHolder holder,
					Business business) {

				// Hides both score views and recolours the text for the dark background this list
				// is drawn on.
				holder.businessImgToUserScore.setVisibility(View.GONE);
				holder.businessToUserScore.setVisibility(View.GONE);

				holder.businessName.setTextColor(Color.WHITE);
				holder.businessAddress.setTextColor(Color.GRAY);
				holder.businessPercentLiked.setTextColor(Color.LTGRAY);
				holder.businessDistance.setTextColor(Color.LTGRAY);
				holder.businessCategory.setTextColor(Color.GRAY);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.arrow
						.getLayoutParams();
				// Changes the arrow's layout rules and clears its bottom padding; these params
				// come from the reused row view, so they are changed on every bind.
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				holder.arrow.setPadding(holder.arrow.getPaddingLeft(),
						holder.arrow.getPaddingTop(),
						holder.arrow.getPaddingRight(), 0);
			}

			@Override
			public int getPriceId(String price) {
				// Picks the price image meant for a dark background.
				return AlfredUtils.convertPriceDarkBackground(price);
			}
		};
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
	public void finish() {
		Log.d(TAG, "finish()");
		// Clears the static hand-off so the business list is not kept after this screen closes.
		list = null;
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		super.onBackPressed();
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode) {
		// The hardware search key opens SearchActivity, and the event is still passed to super.
		case KeyEvent.KEYCODE_SEARCH: {
			goSearch(null);
		}
		}
		return super.onKeyUp(keyCode, event);
	}
	
    @Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }
    
    /**
     * Opens the dashboard and closes this screen, which also clears list through finish().
     */
    public void goHomeOrSettings(View v) {
		startActivity(new android.content.Intent(this,DashboardActivity.class));
		finish();
	}

	public void goGroup(View v) {
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}

	public void goSearch(View v) {
		startActivity(new android.content.Intent(this,SearchActivity.class));
	}

	public void goFeedback(View v) {
		AlfredUtils.goFeedback(this);
	}

	public void goBack(View v) {
		finish();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		AlfredUtils.onOptionsItemSelected(this, item);
		return super.onOptionsItemSelected(item);
	}

	

}
