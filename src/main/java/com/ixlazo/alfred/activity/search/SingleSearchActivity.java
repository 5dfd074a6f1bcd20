/*
 * Lets the user pick one suggestion of the type passed in the "filterMoreChoice" extra and writes
 * it straight into the shared static Filter.mFilter. Typing in the search box runs the adapter's
 * timed filter; tapping a row sets the filter's location for NEAR or adds an id for other types,
 * then finishes at once. The list starts with the ids the Filter already holds for the type, so
 * Filter.mFilter must be set before this activity starts. The result is always RESULT_CANCELED, so
 * callers such as SearchActivity must re-read Filter.mFilter instead of an Intent;
 * SearchActivity's onActivityResult does this for any result code.
 */
package com.ixlazo.alfred.activity.search;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;

public class SingleSearchActivity extends ListActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	/* initialized in onCreate */

	InputMethodManager imm;
	AlfredApp mAppState;
	AnimatedAlfredImageView alfred;
	
	/**
	 * Stays BLANK when the intent lacks the extra; it picks the adapter's type, the hint text and
	 * which Filter field a tap writes.
	 */
	Suggestion.TYPE type = Suggestion.TYPE.BLANK;
	
	ListView lv;
	ViewGroup clearDoneWrapper;
	EditText searchText;
	
	private static final String TAG = SingleSearchActivity.class.getSimpleName();

	//adapter stuff
	SuggestionListAdapter adapter;
	TimedSuggestionFilter filter;
	
	/**
	 * OnCreate()
	 * 
	 * Fill data values
	 * Set up views
	 * Set intent type
	 */

 	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_multiple_activity);
		mAppState = (AlfredApp)this.getApplication();
		alfred = AnimatedAlfredImageView.get(SingleSearchActivity.this);

		{ //intent value
			Intent intent = getIntent();
			if(intent != null && intent.hasExtra("filterMoreChoice")) {
				type = (Suggestion.TYPE) intent.getSerializableExtra("filterMoreChoice");
			}
		}
		
		{ //ListView
			imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			lv  = getListView();
			clearDoneWrapper = (ViewGroup) findViewById(R.id.filter_clear_done_wrapper);
			{ /* Set up adapter */
				// Built after the type is read from the intent; building it earlier would hand the
				// adapter BLANK.
				adapter = new SuggestionListAdapter(this, R.layout.filter_search_activity_item, new ArrayList<Suggestion>(), type, alfred) {
		 			@Override
					public void extraWork(View v, ViewHolder holder, Suggestion item) {
						// The subtext row shows only for a non-null, non-empty subtext, so rows
						// without one take no extra space.
						if(item.subtext != null && item.subtext.length()!= 0) {
							holder.subtext.setVisibility(View.VISIBLE);
						}
						else holder.subtext.setVisibility(View.GONE);
					}
				};
				filter = adapter.getFilter();
				lv.setAdapter(adapter);
				lv.setOnScrollListener(this);
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						// When Filter.mFilter is null the tap records nothing but still closes the
						// screen.
						Suggestion suggestion = (Suggestion) lv.getItemAtPosition(position);
						if(Filter.mFilter!=null) {
							if(type.equals(Suggestion.TYPE.NEAR)) {
								// NEAR replaces the filter's single location, built from the
								// suggestion and the last known location, instead of adding an id.
								Filter.mFilter.setLocation(new Location(suggestion, mAppState.getLastKnownLocation()));
							}
							else Filter.mFilter.addId(suggestion);
						}
						// Closing on the first tap means each visit records at most one choice.
						done();
					}
				});
			}
		}

	{ //SearchText
		
		searchText = (EditText) findViewById(R.id.filter_more_search_text);
		searchText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The clear/done buttons hide only while text is present. Filtering still runs on
				// every change, including when the text becomes empty.
				if(s.length() > 0) clearDoneWrapper.setVisibility(View.GONE);
				else clearDoneWrapper.setVisibility(View.VISIBLE);
				filter.timedFilter(s);
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
	}
	
		{ //clickables
			findViewById(R.id.item_clear_button).setOnClickListener(this);
			findViewById(R.id.item_done_button).setOnClickListener(this);
			findViewById(R.id.filter_clear_text).setOnClickListener(this);
		}
	
		{ //show the ids already chosen for this type in the Filter
		searchText.setHint(getDefaultText());
		searchText.setText("");
			// Shows the Filter's current picks for this type, so the list is not empty before the
			// user types. Filter.mFilter is read here without a null check.
			for(Suggestion suggestion : Filter.mFilter.idsForType(type)) {
				adapter.add(suggestion);
			}
		}
		
		// Nothing else in this class sets a result, so the caller sees RESULT_CANCELED even after
		// a pick.
		setResult(Activity.RESULT_CANCELED);
	}
	
	/**
	 * getDefaultText()
	 * 
	 * @see com.ixlazo.alfred.data.Suggestion.TYPE
	 * 
	 * Valid types:
	 * 
	 * 		SERVING
	 * 		THAT
	 * 		SIMILAR_TO
	 * 		NEAR
	 * 
	 * @returns the default text corresponding to each type
	 */
	
	private String getDefaultText() {
		Log.d(TAG,"Type for Default: "+type.toString());
		// Types with no branch, such as FOR or BLANK, get an empty hint.
		String toReturn = "";
		if(type.equals(Suggestion.TYPE.SERVING)) {
			toReturn = "Ex: Italian or New american";
		}
		else if(type.equals(Suggestion.TYPE.SIMILAR_TO)) {
			toReturn = "Have a place in mind?";
		}
		else if(type.equals(Suggestion.TYPE.THAT)) {
			toReturn = "Kid-friendly, Has WiFi...";
		}
		else if(type.equals(Suggestion.TYPE.NEAR)) {
			toReturn = "Type in a city or neighbourhood";
		}
		Log.d(TAG,"Type returning for Default: "+toReturn);
		return toReturn;
	}
	
	/**
	 * onScrollStateChanged(AbsListView view, int scrollState)
	 * 
	 * Will clear keyboard if scroll state changes
	 * 
	 * @param AbsListView view
	 * @param int scrollState
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(),0);
	}

	/**
	 * onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount)
	 * 
	 * Does nothing
	 * 
	 * @param AbsListView view
	 * @param int firstVisibleItem
	 * @param int visibleItemCount
	 * @param int totalItemCount
	 * 
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	/**
	 * onClick(View v)
	 * 
	 * Valid clicks:
	 * 
	 * 		ITEM_CLEAR_BUTTON:
	 * 			Clears entire adapter list (SuggestionListAdapter.adapter)
	 * 
	 * 		ITEM_DONE_BUTTON:
	 * 			Finishes the activity
	 * 
	 * 		SEARCH_MORE_TEXT_CLEAR_TEXT:
	 * 			Clears the EditText search_text
	 * 
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.item_clear_button: { //CLEAR
				// Empties only the shown list; ids already written to Filter.mFilter stay there.
				adapter.clear();
				adapter.notifyDataSetChanged();
				break;
			}
				
			case R.id.item_done_button: { //DONE
				done();
				break;
			}
			
			case R.id.filter_clear_text: { //TEXT
				searchText.setText("");
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * done()
	 * 
	 * Performs finish()
	 */
	
	private void done() {
		finish();
	}
	
	/**
	 * onBackPressed()
	 * 
	 * Performs done()
	 */
	
	@Override
	public void onBackPressed() {
		// Back behaves the same as the done button: it finishes without writing anything further.
		done();
	}

    public void goHomeOrSettings(View v) {
        // Finishes so this screen is not left on the back stack under the dashboard.
        startActivity(new Intent(this, DashboardActivity.class));
        finish();
    }

    public void goGroup(View v) {
        Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
    }

    public void goSearch(View v) {
        startActivity(new Intent(this, SearchActivity.class));
    }

    public void goFeedback(View v) {
        AlfredUtils.goFeedback(this);
    }
}
