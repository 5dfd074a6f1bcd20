/*
 * Lets the user pick several suggestions of one type, read from the "filterMoreChoice" extra, out
 * of a searchable list, and keeps them in the shared Filter.mFilter. A MergeAdapter shows the
 * chosen suggestions above the search results. Typing runs the results adapter's filter, and
 * tapping a row moves a suggestion into or out of the chosen adapter. Picks already stored for the
 * type are loaded into the chosen list at start. done, reached from the done button or back,
 * writes every chosen suggestion back with addId and finishes.
 */
package com.ixlazo.alfred.activity.search;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.MergeAdapter;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;

public class MultipleSearchActivity extends ListActivity 
										implements View.OnClickListener, AbsListView.OnScrollListener {

	private static final String TAG = MultipleSearchActivity.class.getSimpleName();
	
	ListView lv;
	EditText searchText;
	SuggestionListAdapter incomingSuggestionAdapter;
	SuggestionListAdapter chosenSuggestionAdapter;
	TimedSuggestionFilter filter;
	InputMethodManager imm;
	/**
	 * Stays BLANK when the intent lacks the extra. It is passed to both adapters and picks the
	 * hint and which stored ids are loaded.
	 */
	Suggestion.TYPE type = Suggestion.TYPE.BLANK;
	
	AlfredApp mAppState;
	MergeAdapter adapter;
	
	ViewGroup clearDoneWrapper;
	
	AnimatedAlfredImageView alfred;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.filter_multiple_activity);
		
		mAppState = (AlfredApp)getApplication();
		
		alfred = AnimatedAlfredImageView.get(this);
		
		Intent intent = getIntent();
		
		if(intent != null && intent.hasExtra("filterMoreChoice")) {
			
			type = (Suggestion.TYPE)intent.getSerializableExtra("filterMoreChoice"); 
		}
		
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		
		lv = getListView();
		
		adapter = new MergeAdapter(); 
		
		clearDoneWrapper = (ViewGroup)findViewById(R.id.filter_clear_done_wrapper);
		
		
		//create adapters
		incomingSuggestionAdapter = new SuggestionListAdapter(MultipleSearchActivity.this, 
															R.layout.filter_search_activity_item_multiple, 
															new ArrayList<Suggestion>(), type, alfred) {
			// Key for caching the check ImageView in holder.extras, so findViewById runs only the
			// first time a recycled row view is filled.
			private final String FILTER_CHECKED = "filterChecked";

			@Override 
			public void extraWork(View convertView, ViewHolder holder, Suggestion s) {
				ImageView iv = (ImageView)holder.extras.get(FILTER_CHECKED);
				
				if(iv == null) {
					
					iv = (ImageView)convertView.findViewById(R.id.filter_check);
					holder.extras.put(FILTER_CHECKED, iv);
				}
				
				// The field is read when a row is drawn, not when this adapter is built, so the
				// assignment further down is already in place.
				if(chosenSuggestionAdapter.contains(s)) {
					iv.setImageResource(R.drawable.check_pressed);
				}else {
					iv.setImageResource(R.drawable.check);
				}
			}
		}; 

		filter = incomingSuggestionAdapter.getFilter();
		
		chosenSuggestionAdapter = new SuggestionListAdapter(MultipleSearchActivity.this,
															R.layout.filter_search_activity_item_multiple,
															new ArrayList<Suggestion>(), type) {
			int lightBlue = -1;
			// Rows of chosen suggestions use the light blue-gray colour from resources and always
			// show the pressed check.
			@Override 
			public void extraWork(View convertView, ViewHolder holder, Suggestion s) {
				if(lightBlue < 0) lightBlue = Color.parseColor(MultipleSearchActivity.this.getString(R.color.light_blue_gray));
				
				holder.text.setTextColor(lightBlue);
				
				ImageView iv = (ImageView)convertView.findViewById(R.id.filter_check);
				iv.setImageResource(R.drawable.check_pressed);
			}
		};
		
		
		// Order matters: the chosen adapter is added first, so its rows come before the search
		// results. With 2 chosen, merged position 2 is the first result.
		adapter.addAdapter(chosenSuggestionAdapter);
		adapter.addAdapter(incomingSuggestionAdapter);
		
		lv.setAdapter(adapter);
		lv.setOnScrollListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Log.d(TAG, "Position: " + position);
				
				Suggestion suggestion = (Suggestion)adapter.getItem(position);
				
				Log.d(TAG, suggestion.toString());
				
				//check to see which adapter this is coming from..
				if(chosenSuggestionAdapter.contains(suggestion)) {
					
					// Removals hit the stored filter at once, while additions are only stored when
					// done runs.
					Filter.mFilter.removeId(suggestion);
					
					//that means we're removing a filter from here
					chosenSuggestionAdapter.remove(suggestion);
					
					suggestion.selected = false;
				}else {
					
					//it's on the other adapter
					chosenSuggestionAdapter.add(suggestion);
					
					suggestion.selected = true;
					
					// Typing hides the clear/done bar, so a pick brings it back and hides the
					// keyboard.
					clearDoneWrapper.setVisibility(View.VISIBLE);
					
					imm.hideSoftInputFromWindow(parent.getApplicationWindowToken(), 0);
				}
				
				// Notifying the merged adapter redraws both the chosen list and the check marks on
				// result rows.
				adapter.notifyDataSetChanged();
			}
		});
		
		searchText = (EditText)findViewById(R.id.filter_more_search_text);
		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				// The clear/done bar is shown only while the query is empty.
				if(s.length() > 0) {
					clearDoneWrapper.setVisibility(View.GONE);
				}else {
					clearDoneWrapper.setVisibility(View.VISIBLE);
				}
				
				// Every text change is passed to the results adapter's filter, including the
				// change to empty.
				filter.timedFilter(s);
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		ImageView iv = (ImageView)findViewById(R.id.item_clear_button);
		iv.setOnClickListener(this);
		
		iv = (ImageView)findViewById(R.id.item_done_button);
		iv.setOnClickListener(this);
		
		iv = (ImageView)findViewById(R.id.filter_clear_text);
		iv.setOnClickListener(this);
		
		//set text...
		searchText.setHint(getDefaultText());
		// The watcher is already attached here, so this empty text also reaches onTextChanged,
		// showing the bar and filtering with an empty query.
		searchText.setText("");
		
		//get previously filtered information...
		for(Suggestion s : Filter.mFilter.idsForType(type)) {
			chosenSuggestionAdapter.add(s);
		}
		
		// The result is never set to anything else, so callers always see RESULT_CANCELED, even
		// after done.
		setResult(RESULT_CANCELED);
	}
	
	private String getDefaultText() {
		Log.d(TAG, "Type for Default: " + type.toString());
		
		String toReturn = "";
		
		// Types other than these three, BLANK included, get an empty hint.
		if(type.equals(Suggestion.TYPE.SERVING)) {
			
			toReturn = "Ex: Italian or New american";
			
			
		}else if(type.equals(Suggestion.TYPE.SIMILAR_TO)) {
			
			toReturn = "Have a place in mind?";
			
		}else if(type.equals(Suggestion.TYPE.THAT)) {
			
			toReturn = "Kid-friendly, Has WiFi...";
			
		}
		
		Log.d(TAG, "Type returning for Default: " + toReturn);
		
		return toReturn;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
		// Any change in scroll state hides the soft keyboard.
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
		
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		
			case R.id.item_clear_button:
				
				//get rid of all the selections
				// [TODO] ask the user if they really want to get rid of the "all"
				chosenSuggestionAdapter.clear();
				// Both lists are emptied, and then every id stored for this type is removed from
				// the filter.
				incomingSuggestionAdapter.clear();
				
				adapter.notifyDataSetChanged();
				
				for(Suggestion s : Filter.mFilter.idsForType(type)) {
					
					Filter.mFilter.removeId(s);
				}
				
				break;
			case R.id.item_done_button:				
				//get rid of the activity...
				
				done();
				
				break;
			
			case R.id.filter_clear_text:
				
				searchText.setText("");
		}		
	}

	private void done() {
		
		// Each chosen suggestion is re-added, including those loaded from the filter in onCreate.
		for(int i = 0; i < chosenSuggestionAdapter.getCount(); i++) {
			
			Filter.mFilter.addId(chosenSuggestionAdapter.getItem(i));
		}
		
		finish();
	}
	
	@Override
	public void onBackPressed() {
		
		// Back saves the picks just like the done button, instead of discarding them.
		done();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
		
		alfred.enter();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		FlurryAgent.onEndSession(this);
	}
	

	/**
	 * Finishes without calling done, so picks added here are not stored, although removals already
	 * were.
	 */
	public void goHomeOrSettings(View v) {
		
		startActivity(new Intent(MultipleSearchActivity.this, DashboardActivity.class));
		finish();	
	}	

	/**
	 * Only shows a toast.
	 */
	public void goGroup(View v) {
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}
	
	public void goSearch(View v) {
		
		// Opens search on top of this screen without finishing it or storing the picks.
		startActivity(new Intent(MultipleSearchActivity.this, SearchActivity.class));
	}

	public void goFeedback(View v) {
		
		AlfredUtils.goFeedback(this);
	}
}
