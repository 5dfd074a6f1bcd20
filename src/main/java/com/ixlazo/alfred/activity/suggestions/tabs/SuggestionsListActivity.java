/*
 * Shows the parent tab's business suggestions as a scrolling list with a loading footer. It
 * registers with its parent SuggestionsTabActivity as a data consumer and copies the parent's
 * current list into a BusinessListAdapter styled for a dark background. Scrolling to the end asks
 * the parent for another page while more data may exist. The parent answers through onDataChanged,
 * which replaces or appends rows, or through onOutOfData, which hides the footer and stops further
 * requests. Taps open BusinessTabActivity and long taps open a quick actions dialog.
 */
package com.ixlazo.alfred.activity.suggestions.tabs;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsListActivity extends ListActivity implements TabDataConsumer<List<Business>>, AbsListView.OnScrollListener {

	private static final String TAG = SuggestionsListActivity.class.getSimpleName();
	
	private ThinkingAnimator switcher;
  private LayoutInflater mInflater;
	SuggestionsTabActivity mParentActivity;
	BusinessListAdapter adapter;
	private ListView lv;
	/**
	 * Loading indicator below the last row; shown again by each data update and hidden by
	 * onOutOfData.
	 */
	View footer;
	private AlfredApp mAppState;
	/**
	 * Gates the next-page request in onScroll; reset to true by each data update.
	 */
	private boolean hasMore = true;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestions_list);
    Log.d(TAG, "onCreate");
		mAppState = (AlfredApp)getApplication();
		switcher = (ThinkingAnimator)findViewById(R.id.switcher);
		switcher.setBlankText("Sorry, couldn't find results near you, " +
								"try changing the Filters in the tab below!");
		
		mInflater  = getLayoutInflater();
		mParentActivity = (SuggestionsTabActivity) getParent();
		mParentActivity.registerOnTabDataChanged(this);
		// An empty parent list shows the blank message before the list is built.
		if (mParentActivity.data != null){
		  Log.d(TAG, "Size of Parent Data: " + mParentActivity.data.size());
		  if (mParentActivity.data.isEmpty()) {
		    switcher.showBlank();
		  }
		}
		
		lv = getListView();
		
    adapter = new BusinessListAdapter(this, R.layout.suggestions_list_item, new ArrayList<Business>(mParentActivity.data)) {
			@Override
			public void extraWork(View convertView, ViewHolder holder, Business business) {
				holder.businessName.setTextColor(Color.WHITE);
				holder.businessAddress.setTextColor(Color.GRAY);
				holder.businessPercentLiked.setTextColor(Color.LTGRAY);
				holder.businessDistance.setTextColor(Color.LTGRAY);
				holder.businessCategory.setTextColor(Color.GRAY);
			}
			@Override
			public int getPriceId(String price) {
				return AlfredUtils.convertPriceDarkBackground(price);
			}
		};
		
		// The footer is added before setAdapter, which older ListView versions require.
		footer = mInflater.inflate(R.layout.loading_more_horizontal, null);
		lv.addFooterView(footer);
	  lv.setAdapter(adapter);
    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    	@Override
    	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    		Business.mBusiness = adapter.getItem(pos);
    		startActivity(new Intent(SuggestionsListActivity.this, BusinessTabActivity.class).putExtra("businessChoice", pos));
    		FlurryAgent.logEvent("listview_tap_place");
    	}
    });
    
    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    	
    	@Override
    	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
    		// The footer comes after all rows, so row positions match adapter positions.
    		Business business = (Business)lv.getItemAtPosition(pos);
    		new QuickActionsDialog(SuggestionsListActivity.this, business).show();
    		FlurryAgent.logEvent("listview_longtap_place");
    		return true;
    	}
    });
    
    lv.setOnScrollListener(this);
    
    if (!mParentActivity.getData().isEmpty()){
			switcher.showContent();
		}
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
		if (adapter != null){
			mAppState.unRegisterAdapter(adapter);
		}
		
		super.finish();
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy()");
		mParentActivity.unRegisterOnTabDataChanged(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		if (!mParentActivity.onBackPressedConsumed()){
			super.onBackPressed();
		}
	}

	@Override
	public void onDataChanged(List<Business> data, boolean isPage) {
		if (adapter != null) {
		  if (!isPage) {
		    // A full reload clears the rows; a page appends to them.
		    adapter.clear();
		  }
			for (Business business : data){
				adapter.add(business);
			}
			adapter.notifyDataSetChanged();	
		}
		// Showing the footer again allows paging to resume after an earlier onOutOfData.
		footer.setVisibility(RelativeLayout.VISIBLE);
		hasMore = true;
		Log.d(TAG, "Adapter Size: " + adapter.getCount());
		if (!isPage && data.isEmpty()) {
      switcher.showBlank();
    } else if (!switcher.isContentVisible()) {
      switcher.showContent();
    }
	}

	

	@Override
	public void changeData(List<Business> data) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Request the next page once the end of the list comes into view
		if (firstVisibleItem + visibleItemCount >= totalItemCount && hasMore){
			mParentActivity.getMoreDateFromServer();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH){
			mParentActivity.goSearch(null);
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

	@Override
	public void onOutOfData() {
		// Hiding the footer and clearing hasMore together stop both the loading indicator and
		// further page requests.
		footer.setVisibility(RelativeLayout.GONE);
		footer.postInvalidate();
		hasMore = false;
	}

	@Override
	public void onStartUpdating(boolean isPage) {
    // Only full reloads replace the list with the progress bar; paging keeps the rows visible.
    if (!isPage) {
      switcher.showProgressBar();
    }
	}
}
