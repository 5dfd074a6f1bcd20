/*
 * Lists other places that fans of the current business also like, grouped by intent. It runs
 * inside BusinessTabActivity, registers with it as a data consumer, takes the business from its
 * data field and shares its animated Alfred view. setupLayout sets up a fresh merged adapter and
 * starts a background fetch of similar places. The result is sorted into intent groups, and each
 * group becomes a separator view followed by a business sub-list. Tapping a place puts it into
 * Business.mBusiness and opens a new BusinessTabActivity, which reads and clears that holder.
 */
package com.ixlazo.alfred.activity.business.tabs;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.adapter.MergeAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.comms.data.impl.ChannelCreateResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.List;
import java.util.Map;

/**
 * List Activity containing other places that fans of the current business
 * also like, grouped by intent
 */
public class BusinessFansLikeActivity extends ListActivity implements
		TabDataConsumer<Business> {

	private static final String TAG = BusinessFansLikeActivity.class
			.getSimpleName();

	private AlfredApp mAppState;
	private ListView lv;
	private ThinkingAnimator flipper;

	private Business mBusiness;
	private MergeAdapter adapter;

	private BusinessTabActivity mParentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_fans_like);
		mAppState = (AlfredApp) getApplication();
		// The cast assumes this activity is always hosted by a BusinessTabActivity. Registering
		// here pairs with the unregistering in onDestroy.
		mParentActivity = ((BusinessTabActivity) getParent());
		mParentActivity.registerOnTabDataChanged(this);
		mBusiness = mParentActivity.data;
		flipper = ((ThinkingAnimator) findViewById(R.id.switcher));
		flipper.setAlfred(mParentActivity.alfred);
		flipper.setBlankText("Looks like we have no other places fans like, sorry!");
		// With no business yet, the list stays unset until onDataChanged gets a non-null business.
		if (mBusiness != null)
			setupLayout();
	}

	/**
	 * Setup the ListView and start async retrieval of data
	 */
	private void setupLayout() {
		lv = getListView();
		// Positions count separator rows too, so the item is taken from the list view rather than
		// from one sub-list.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int position,
					long id) {
				Business.mBusiness = (Business) lv.getItemAtPosition(position);
				startActivity(new Intent(BusinessFansLikeActivity.this,
						BusinessTabActivity.class));
				FlurryAgent.logEvent("businessfanslike_tap_place");
			}

		});
		// Each call replaces the adapter, so the groups from an earlier business are dropped
		// before the new ones are added.
		adapter = new MergeAdapter();
		lv.setAdapter(adapter);
		getData();
	}

	/**
	 * Creates the sub adapter for each intent
	 */
	private ArrayAdapter<Business> createSubAdapter(List<Business> similarBusinesses) {
		return new BusinessListAdapter(this, R.layout.suggestions_list_item,
				similarBusinesses) {
			@Override
			public void extraWork(View v, ViewHolder holder, Business b) {
				// The user-score views are hidden, and the text is coloured for a dark background.
				holder.businessImgToUserScore.setVisibility(View.GONE);
				holder.businessToUserScore.setVisibility(View.GONE);
				holder.businessName.setTextColor(Color.WHITE);
				holder.businessAddress.setTextColor(Color.GRAY);
				holder.businessPercentLiked.setTextColor(Color.LTGRAY);
				holder.businessDistance.setTextColor(Color.LTGRAY);
				holder.businessCategory.setTextColor(Color.GRAY);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) holder.arrow
						.getLayoutParams();
				// The arrow is pinned to the bottom of the row and centred vertically.
				param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
				param.addRule(RelativeLayout.CENTER_VERTICAL);
			}

			@Override
			public int getPriceId(String price) {
				return AlfredUtils.convertPriceDarkBackground(price);
			}

		};
	}

	/**
	 * Get all required data
	 */
	private synchronized void getData() {
		new AsyncServerComms<Void, Void, GenericResponse>(this) {

			// Filled on the background thread and read in onSuccess after the task completes.
			Map<com.ixlazo.alfred.data.Intent, List<Business>> map;
			// The place asked about; a reply for it is dropped once another place is shown.
			Business asked = mBusiness;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				flipper.showProgressBar();
			}

			@Override
			protected GenericResponse doInBackground(Void... params) {
				ChannelCreateResponse ccr;
				try {
					// The last argument, 0, is passed to findSimilar as it stands.
					String jsonStr = HTTPGet.findSimilar(mAppState
							.getLastKnownLocation(), mBusiness.itemid, 0);
					ccr = AlfredUtils.convertJSONToObject(jsonStr,
							ChannelCreateResponse.class);
					map = AlfredUtils.sortByIntents(ccr.businesses);
				} catch (Exception e) {
					e.printStackTrace();
					ccr = null;
				}
				return ccr;
			}

			@Override
			public void onSuccess(GenericResponse result) {
				if (asked != mBusiness)
					return;
				if (!map.isEmpty()) {
					for (Map.Entry<com.ixlazo.alfred.data.Intent, List<Business>> curEntry : map
							.entrySet()) {
						// Each group adds a separator for its intent, then an adapter for its
						// businesses, so the rows alternate header, places, header, places.
						adapter.addView(AlfredUtils.createIntentSeperator(curEntry
								.getKey(), getLayoutInflater()));
						adapter.addAdapter(createSubAdapter(curEntry.getValue()));
					}
					adapter.notifyDataSetChanged();
					flipper.showContent();
				} else
					flipper.showBlank();
				// The parent's Alfred animation is reset after both outcomes.
				mParentActivity.getAlfred().reset();
			}

			@Override
			public void onRetry() {
				getData();
			}
		}.execute();
	}

	@Override
	public void onDataChanged(Business data, boolean isPage) {
		if (data != null) {
			// Reads the parent's data field rather than the argument. The argument is only used to
			// skip null updates.
			mBusiness = mParentActivity.data;
			setupLayout();
		}
	}

	@Override
	public void onOutOfData() {
		// do not add anything here
	}

	@Override
	public void changeData(Business data) {
		Log.d(TAG, "Data changed");
		// The parent's setData also switches back to the Info tab.
		mParentActivity.setData(data, false);
	}

	@Override
	public void onStartUpdating(boolean isPage) {
		// do not add anything here
	}

	@Override
	protected void onDestroy() {
		mParentActivity.unRegisterOnTabDataChanged(this);
		super.onDestroy();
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

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Uses the parent's search handler, so the search Flurry event is also logged here.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			mParentActivity.goSearch(null);
		return super.onKeyUp(keyCode, event);
	}

}
