/*
 * Shows the parent tab's business suggestions as a horizontal gallery of cards. On creation it
 * registers with its parent SuggestionsTabActivity as a data consumer and fills an endless gallery
 * adapter with a copy of the parent's current list. The parent then pushes updates through
 * onStartUpdating, onDataChanged and onOutOfData. A full reload replaces the cards and a page
 * appends them. The ThinkingAnimator switcher toggles between a progress bar, a blank message and
 * the gallery. Tapping a card opens BusinessTabActivity through the static Business.mBusiness. The
 * activity unregisters from the parent on destroy and from the app state on finish.
 */
package com.ixlazo.alfred.activity.suggestions.tabs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.adapter.impl.EndlessBusinessGalleryAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.view.impl.MessageDialog;
import com.ixlazo.alfred.activity.view.impl.SlowGallery;
import com.ixlazo.alfred.activity.view.impl.ThinkingAnimator;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.utils.TabDataConsumer;
import com.ixlazo.alfred.extendedgallery.AdapterView_234;
import com.ixlazo.alfred.extendedgallery.Gallery_234;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class SuggestionsCardActivity extends Activity implements TabDataConsumer<List<Business>> {

	private static final String TAG = SuggestionsCardActivity.class.getSimpleName();
	
	private ThinkingAnimator switcher;
	private SlowGallery mGallery;
	SuggestionsTabActivity mParentActivity;
	BusinessListAdapter adapter;
	private AlfredApp mAppState;
	/**
	 * Set true by each data update and false by onOutOfData.
	 */
	private boolean hasMore = true;
	
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.suggestions_card_view_group_b_two);
    Log.d(TAG, "onCreate");
  	mAppState = (AlfredApp)getApplication();
    // This activity only works as a tab inside SuggestionsTabActivity; any other parent makes this
    // cast throw.
    mParentActivity = (SuggestionsTabActivity) getParent();
    mParentActivity.registerOnTabDataChanged(this);
    mGallery = (SlowGallery) findViewById(R.id.suggestions_card_gallery);
    switcher = (ThinkingAnimator)findViewById(R.id.switcher);
    switcher.setBlankText("Sorry, couldn't find results near you, " +
				"try changing the Filters in the tab below!");
    
    // The adapter gets its own copy of the parent's list, so later changes arrive only through
    // onDataChanged.
    adapter = new EndlessBusinessGalleryAdapter(this, R.layout.suggestions_card_item_simplified_speech_cards, new ArrayList<Business>(mParentActivity.data)){
    	
    	private int width = -1;
    	private int galleryHeight = -1;
    	private int iconPadding = -1;
    	
			@Override
			public void extraWork(View convertView, ViewHolder holder, final Business business) {
				// Card sizes are derived from the display once and then reused
				if (width < 0 && galleryHeight < 0){
					Display display = getWindowManager().getDefaultDisplay(); 
					width = display.getWidth() - AlfredUtils.convertDpToPx(50);
					galleryHeight = (int) (display.getHeight() * .6875);
					iconPadding = (int) (display.getHeight() * .07375) + AlfredUtils.convertDpToPx(8);
				}
				
        // Recycled views keep their params and only get new sizes; fresh views get params created
        // here.
        Gallery_234.LayoutParams layoutParams = (Gallery_234.LayoutParams) convertView.getLayoutParams();
        if (layoutParams == null){
        	layoutParams = new Gallery_234.LayoutParams(width, galleryHeight);
        } else {
        	layoutParams.width = width;
        	layoutParams.height = galleryHeight;
        }
        convertView.setLayoutParams(layoutParams);
        holder.businessName.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.businessCategory.setGravity(Gravity.CENTER_HORIZONTAL);
        holder.businessToUserScore.setBackgroundResource(AlfredUtils.convertScoreCallout(business.score));

        
        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.ll4);
        ll.setPadding(ll.getPaddingLeft(), ll.getPaddingTop(), ll.getPaddingRight(), iconPadding);
        
        // The reason dialog shows the business's why_recommended text without an OK button.
        final View.OnClickListener whyOnClick = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("cardview_tap_reason");
						new MessageDialog(SuggestionsCardActivity.this, 
								business.why_recommended, MessageDialog.HIDE_OK_BUTTON) {
							@Override
							public void onPositiveClicked(DialogInterface dialog) {}
						}.show();
					}
				};
				
				ImageView businessToUserOnClick = (ImageView) convertView.findViewById(R.id.card_bottom_img_overlay);
			  businessToUserOnClick.setOnClickListener(whyOnClick);
			  
				// Tapping the score opens a dialog that explains the percentage.
				holder.businessToUserScore.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						FlurryAgent.logEvent("cardview_tap_score");
						new MessageDialog(SuggestionsCardActivity.this, 
								"I think there is a " 
						+ business.score + "% chance you will like this place, based on what you have taught me so far.") {
							@Override
							public void onPositiveClicked(DialogInterface dialog) {}
						}.show();
					}
				});
			  
			}
			
			@Override
			public void getMore() {
				// The endless adapter calls this to ask the parent for the next page, which
				// arrives later through onDataChanged with isPage true.
				mParentActivity.getMoreDateFromServer();
			}

			@Override
			public int getIntentImg(String id) {
				return AlfredUtils.convertIntentIdToRibbonImage(id);
			}
    	
    };

    mGallery.setAdapter(adapter);
    mGallery.setOnItemClickListener(new AdapterView_234.OnItemClickListener() {

    	@Override
    	public void onItemClick(AdapterView_234<?> parent, View view, int pos, long id) {
    		Log.d(TAG, "Going to: " + pos);
    		// The business is handed over through the static field, and the position is sent as
    		// the "businessChoice" extra.
    		Business.mBusiness = adapter.getItem(pos);
    		startActivity(new Intent(SuggestionsCardActivity.this, BusinessTabActivity.class).putExtra("businessChoice", pos));
    		FlurryAgent.logEvent("cardview_tap_place");
    	}
    });
    mGallery.setOnItemSelectedListener(new AdapterView_234.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView_234<?> parent, View view, int pos, long id) {
        Log.d(TAG, "onItemSelected triggered\t" + pos);
      }

      @Override
      public void onNothingSelected(AdapterView_234<?> parent) {}
      
    });
    // When the parent already holds data at creation, the gallery is shown right away instead of
    // waiting for an update.
    if (!mParentActivity.getData().isEmpty()){
    	switcher.showContent();
    }
  }

	@Override
	public void finish() {
		Log.d(TAG, "FINISH");
		if (adapter != null) {
			// Releases the adapter from the application state before the activity closes.
			mAppState.unRegisterAdapter(adapter);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// Stops the parent from pushing data to this activity after it is destroyed.
		mParentActivity.unRegisterOnTabDataChanged(this);
		AlfredUtils.unbindDrawables(mGallery);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed");
		// The parent gets the first chance to handle back; the activity closes only if the parent
		// did not.
		if (!mParentActivity.onBackPressedConsumed()){
			super.onBackPressed();
		}
	}

	@Override
	public void onDataChanged(List<Business> data, boolean isPage) {
		Log.d(TAG, "OnDataChanged()");
		if (adapter != null){
      // A full reload jumps back to the first card and drops the old ones; a page keeps them and
      // appends.
      if (!isPage) {
        mGallery.setSelection(0);  
        adapter.clear();
      }
			for (Business business : data){
				adapter.add(business);
			}
			adapter.notifyDataSetChanged();
		}
		hasMore = true;
		// An empty full reload shows the blank message, while an empty page leaves the current
		// cards visible.
		if (!isPage && data.isEmpty()) {
		  switcher.showBlank();
		} else if (!switcher.isContentVisible()) {
			switcher.showContent();
		}
	}

	

	@Override
	public void changeData(List<Business> data) {}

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
		// The search key opens the parent's search; both keys are logged and then passed to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH){
			mParentActivity.goSearch(null);
			FlurryAgent.logEvent("hardware_tap_find");
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
      FlurryAgent.logEvent("hardware_tap_contextmenu");
    }
		return super.onKeyUp(keyCode, event);
	}

  @Override
  protected void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
  }

  @Override
  protected void onResume() {
    Log.d(TAG, "onResume");
    super.onResume();
  }

	@Override
	public void onOutOfData() {
		hasMore = false;
	}

	@Override
	public void onStartUpdating(boolean isPage) {
    // Only full reloads show the progress bar; page loads keep the current cards on screen.
    if (!isPage) {
      switcher.showProgressBar();
    }
	}
	
}
