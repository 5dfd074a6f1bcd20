/*
 * Shows the details of one business in four tabs (info, photo, menu and places fans also like),
 * each tab hosting its own activity that reads the business from this host. The business comes
 * from one of three places, checked in order: the static holder Business.mBusiness, an index into
 * an app-level result list passed as an intent extra, or an id passed as an extra that is fetched
 * from the server in the background. Every change of business goes through setData, which first
 * returns to the Info tab. Tab changes, dashboard, search and feedback taps are logged as Flurry
 * events.
 */
package com.ixlazo.alfred.activity.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessFansLikeActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessFullActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessMenuActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessPhotoActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ItemDetailsResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.utils.AbstractDataChangingTabActivity;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

/**
 * Tab host activity for the Business Detail tabs
 */
public class BusinessTabActivity extends
		AbstractDataChangingTabActivity<Business> implements TabHost.OnTabChangeListener {
	private final static String TAG = BusinessTabActivity.class
			.getSimpleName();

	/**
	 * Must be assigned before any call to setData, because the override uses it to reset the
	 * current tab.
	 */
	private TabHost mTabHost;

	private static final String INFO_TAB = "Info";
	private static final String PHOTO_TAB = "Photo";
	private static final String MENU_TAB = "Menu";
	private static final String FANS_ALSO_LIKE_TAB = "Fans also like";

	// members
	private AlfredApp mAppState;
	public AnimatedAlfredImageView alfred;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.business_full_tabs);
		mAppState = (AlfredApp) getApplication();
		alfred = AnimatedAlfredImageView.get(this);
		mTabHost = getTabHost();
		// The holder is read once and then cleared, so a later launch without the holder does not
		// show the same business again.
		if (Business.mBusiness != null) {
			Log.d(TAG, "Business Holder Object Found");
			setData(Business.mBusiness, false);
			Business.mBusiness = null;
		} else {
			Log.d(TAG, "Checking Intent for Business");
			Intent i = getIntent();
			if (i != null) {
				// "businessChoice" is a position in a list held by AlfredApp. With "isQuickPick"
				// the list is quickPicksCCR, otherwise currentCCR. A bad position throws, and the
				// catch leaves data null.
				if (i.hasExtra("businessChoice")) {
					int extra = 0;
					if (i != null)
						extra = i.getIntExtra("businessChoice", 0);
					try {
						if (i.hasExtra("isQuickPick"))
							setData(mAppState.quickPicksCCR.businesses
									.get(extra), false);
						else
							setData(mAppState.currentCCR.businesses.get(extra),
									false);
					} catch (Exception e) {
						e.printStackTrace();
						data = null;
					}
				} else if (i.hasExtra("businessChoiceId")) {
					String id = i.getStringExtra("businessChoiceId");
					Log.d(TAG, "Got businessChoiceId : " + id);
					// The server reply arrives later through setData, so data is still null when
					// the code below runs.
					getDataFromServer(id);
				}
			}
		}
		// When no source gave a business yet, setData is still called with null.
		if (data == null) {
			setData(null, false);
		}
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tabbar_divider);

		// Each tab id is also shown as its label and becomes the suffix of its Flurry event in
		// onTabChanged.
		mTabHost.addTab(mTabHost
				.newTabSpec(INFO_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, INFO_TAB,
								R.drawable.tab_image_info_selector))
				.setContent(new Intent(this, BusinessFullActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(PHOTO_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, PHOTO_TAB,
								R.drawable.tab_image_photo_selector))
				.setContent(new Intent(this, BusinessPhotoActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(MENU_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, MENU_TAB,
								R.drawable.tab_image_menu_selector))
				.setContent(new Intent(this, BusinessMenuActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(FANS_ALSO_LIKE_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, FANS_ALSO_LIKE_TAB,
								R.drawable.tab_image_fans_like_selector))
				.setContent(new Intent(this, BusinessFansLikeActivity.class)));

		mTabHost.setCurrentTab(0);
		// The listener is set after the first tab is selected, so that initial selection is not
		// logged.
		mTabHost.setOnTabChangedListener(this);
	}

	@Override
	public void finish() {
		super.finish();
	}

	public void goHomeOrSettings(View v) {
		startActivity(new Intent(this, DashboardActivity.class));
		FlurryAgent.logEvent("businessdetails_tap_dashboard");
		finish();
	}

	public void goGroup(View v) {
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}

	public void goSearch(View v) {
		startActivity(new Intent(this, SearchActivity.class));
		FlurryAgent.logEvent("businessdetails_tap_find");
	}

	public void goFeedback(View v) {
		AlfredUtils.goFeedback(this);
		FlurryAgent.logEvent("businessdetails_tap_feedback");
	}

	@Override
	public Business getDataInstance() {
		return null;
	}

	/**
	 * Get details of another business. All data will be refreshed
	 */
	private void getDataFromServer(final String businessId) {
		// On failure doInBackground returns null instead of throwing. onRetry starts a new task
		// for the same id.
		new AsyncServerComms<String, Void, ItemDetailsResponse>(this) {

			@Override
			protected ItemDetailsResponse doInBackground(String... id) {
				ItemDetailsResponse idr;
				try {
					String jsonStr = HTTPGet.itemDetails(
							mAppState.getLastKnownLocation(), id[0]);
					idr = AlfredUtils.convertJSONToObject(jsonStr,
							ItemDetailsResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
					idr = null;
				}
				return idr;
			}

			@Override
			public void onSuccess(ItemDetailsResponse result) {
				// Only the first business in the reply is used.
				setData(result.businesses[0], false);
			}

			@Override
			public void onRetry() {
				getDataFromServer(businessId);
			}
		}.execute(businessId);
	}

	@Override
	public void setData(Business data, boolean isPage) {
		// return to the first tab
		mTabHost.setCurrentTab(0);
		super.setData(data, isPage);
	}

	// MENU AND KEY HANDLING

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

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The search key opens search and is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			goSearch(null);
		return super.onKeyUp(keyCode, event);
	}

	// FlurryAgent overrides
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
		// Uses the field set in onCreate. Other callers should use getAlfred, which creates the
		// view if the field is null.
		alfred.enter();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public AnimatedAlfredImageView getAlfred() {
		if (alfred == null)
			alfred = AnimatedAlfredImageView.get(this);
		return alfred;
	}

	@Override
	public void onTabChanged(String tabId) {
		// For example, selecting the Photo tab logs "businessdetails_tap_Photo".
		FlurryAgent.logEvent("businessdetails_tap_" + tabId);
	}
}
