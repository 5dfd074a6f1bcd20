/*
 * Hosts the four profile tabs, each running its own activity, and handles the shared header
 * buttons, hardware keys and options menu. Each tab constant serves as both the tab's tag and its
 * visible label, and it also forms the suffix of the analytics event logged on every tab change.
 * The Flurry session is tied to onStart and onStop, and the animated figure plays its entrance on
 * each start. Child activities can reach the figure through getAlfred and switch tabs by tag
 * through setCurrentTab.
 */
package com.ixlazo.alfred.activity.profile;

import android.app.TabActivity;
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
import com.ixlazo.alfred.activity.profile.tabs.BookmarksActivity;
import com.ixlazo.alfred.activity.profile.tabs.PlacesILikeActivity;
import com.ixlazo.alfred.activity.profile.tabs.ProfileActivity;
import com.ixlazo.alfred.activity.profile.tabs.RecentPlacesActivityV2;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.utils.AlfredUtils;

public class ProfileTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	private static final String TAG = ProfileTabActivity.class.getSimpleName();

	AlfredApp mAppState;
	TabHost mTabHost;
	AnimatedAlfredImageView alfred;

	/**
	 * These strings are both tab tags and labels; setCurrentTab must be given one of them, and
	 * onTabChanged logs for example "profile_tap_Recent Places".
	 */
	public static final String PROFILE_TAB = "Profile";
	public static final String RECENT_PLACES_TAB = "Recent Places";
	public static final String BOOKMARKS_TAB = "Bookmarks";
	public static final String PLACES_I_LIKE_TAB = "Places I Like";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_tabs);

		mAppState = (AlfredApp) getApplication();
		// Fetched once here; getAlfred fetches it again only if this left it null.
		alfred = AnimatedAlfredImageView.get(this);
		mTabHost = getTabHost();
		mTabHost.getTabWidget().setDividerDrawable(R.drawable.tabbar_divider);

		mTabHost.addTab(mTabHost
				.newTabSpec(PROFILE_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, PROFILE_TAB,
								R.drawable.tab_image_profile_selector))
				.setContent(new Intent(this, ProfileActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(RECENT_PLACES_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, RECENT_PLACES_TAB,
								R.drawable.tab_image_recent_places_selector))
				.setContent(
						new Intent(this, RecentPlacesActivityV2.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(BOOKMARKS_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, BOOKMARKS_TAB,
								R.drawable.tab_image_bookmarks_selector))
				.setContent(new Intent(this, BookmarksActivity.class)));
		mTabHost.addTab(mTabHost
				.newTabSpec(PLACES_I_LIKE_TAB)
				.setIndicator(
						AlfredUtils.createTabView(this, PLACES_I_LIKE_TAB,
								R.drawable.tab_image_places_i_like_selector))
				.setContent(new Intent(this, PlacesILikeActivity.class)));

		// Selecting the first tab before registering the listener means this initial selection is
		// not logged.
		mTabHost.setCurrentTab(0);
		mTabHost.setOnTabChangedListener(this);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Search logs and opens the search screen, and Menu only logs; both then reach super, so
		// default key handling still runs.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			FlurryAgent.logEvent("hardware_tap_find");
			goSearch(null);
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			FlurryAgent.logEvent("hardware_tap_contextmenu");
		}
		return super.onKeyUp(keyCode, event);
	}

	public void goHomeOrSettings(View v) {
		Intent intent = new Intent(this, DashboardActivity.class);
		startActivity(intent);
		// Finishing after starting the dashboard means Back from there does not return to this
		// screen.
		finish();
		FlurryAgent.logEvent("profile_tap_dashboard");
	}

	public void goGroup(View v) {
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}

	public void goSearch(View v) {
		Intent intent = new Intent(this, SearchActivity.class);
		// Unlike goHomeOrSettings this does not finish, so Back returns to the profile tabs.
		startActivity(intent);
		FlurryAgent.logEvent("profile_tap_find");
	}

	public void goFeedback(View v) {
		AlfredUtils.goFeedback(this);
		FlurryAgent.logEvent("profile_tap_feedback");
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
		// The value returned is whatever super returns, regardless of what AlfredUtils did with
		// the item.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
		// Runs on every start, so the entrance plays again each time the screen becomes visible.
		alfred.enter();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public AnimatedAlfredImageView getAlfred() {
		if (alfred == null) {
			alfred = AnimatedAlfredImageView.get(this);
		}
		return alfred;
	}

	public void setCurrentTab(String name) {
		mTabHost.setCurrentTabByTag(name);
	}

	@Override
	public void onTabChanged(String tabId) {
		// tabId is the tag from newTabSpec, so each tab logs its own event name.
		FlurryAgent.logEvent("profile_tap_" + tabId);
	}
}
