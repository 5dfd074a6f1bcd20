/*
 * Lets the user pick filter options in three categories (serving, that, similar to) and keeps them
 * in the shared Filter.mFilter. map pairs each category's summary TextView with its set of chosen
 * suggestions, and updateMap rebuilds it from Filter.mFilter when the screen opens and when it
 * returns from MultipleSearchActivity. Typing in the search box switches the ViewSwitcher to a
 * list of suggestions filtered by a timed filter. Tapping a suggestion adds it to its category and
 * to Filter.mFilter, then empties the box, which brings back the category table. Done or back
 * writes every chosen suggestion to Filter.mFilter and closes; Clear empties both the map and
 * Filter.mFilter.
 */
package com.ixlazo.alfred.activity.search;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class FilterMoreActivity extends ListActivity implements
		OnClickListener, OnScrollListener {

	AlfredApp mAppState;
	private final static String TAG = FilterMoreActivity.class.getSimpleName();

	/**
	 * Only the three types put in onCreate are keys; addToMap ignores suggestions of any other
	 * type.
	 */
	Map<Suggestion.TYPE, Pair<TextView, Set<Suggestion>>> map;
	InputMethodManager imm;
	AnimatedAlfredImageView alfred;

	/**
	 * Replaced in onCreate with the parsed light_gray colour before resetLocal first uses it.
	 */
	int LIGHT_GRAY_COLOR = android.R.color.white;

	int LIGHT_GRAY_BLUE_COLOR = 0;

	EditText searchText;

	/**
	 * Child indexes of the ViewSwitcher; TABLE_VIEW_CHOICE also serves as the request code for
	 * MultipleSearchActivity.
	 */
	private static final int TABLE_VIEW_CHOICE = 0;
	private static final int LIST_VIEW_CHOICE = 1;

	ViewSwitcher switcher;
	ViewGroup clearDoneWrapper;
	ListView lv;

	SuggestionListAdapter adapter;

	TimedSuggestionFilter filter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter_more_activity);

		mAppState = (AlfredApp) getApplication();

		alfred = AnimatedAlfredImageView.get(this);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		// getString on a colour resource returns its text form, which parseColor turns into an
		// ARGB int.
		LIGHT_GRAY_BLUE_COLOR = Color.parseColor(getString(R.color.light_blue_gray));
		LIGHT_GRAY_COLOR = Color.parseColor(getString(R.color.light_gray));

		map = new HashMap<Suggestion.TYPE, Pair<TextView, Set<Suggestion>>>();

		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		clearDoneWrapper = (ViewGroup) findViewById(R.id.filter_clear_done_wrapper);
		lv = getListView();

		adapter = new SuggestionListAdapter(FilterMoreActivity.this,
				R.layout.filter_search_activity_item,
				new ArrayList<Suggestion>(), Suggestion.TYPE.BLANK, alfred) {
			@Override
			public void extraWork(View convertView, ViewHolder holder,
					Suggestion suggestion) {
				// Prefixes the row text the base adapter already set with the suggestion's parent,
				// so parent P and text T shows "P: T".
				holder.text.setText(suggestion.parent + ": "
						+holder.text.getText());
			}
		};
		filter = adapter.getFilter();
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clearing the text fires onTextChanged with an empty string, which calls
				// switchToTable and empties the adapter.
				addToMap((Suggestion) lv.getItemAtPosition(position));
				searchText.setText("");
			}
		});
		lv.setOnScrollListener(this);

		// The three category rows; each starts with an empty set that resetLocal and addToMap
		// fill.
		map.put(Suggestion.TYPE.SERVING,
				new Pair<TextView, Set<Suggestion>>(
						(TextView) findViewById(R.id.search_serving_text),
						new HashSet<Suggestion>()));
		
		map.put(Suggestion.TYPE.THAT,
				new Pair<TextView, Set<Suggestion>>(
						(TextView) findViewById(R.id.search_that_text),
						new HashSet<Suggestion>()));
		
		map.put(Suggestion.TYPE.SIMILAR_TO,
				new Pair<TextView, Set<Suggestion>>(
						(TextView) findViewById(R.id.search_similar_text),
						new HashSet<Suggestion>()));
		
		findViewById(R.id.search_serving_row).setOnClickListener(this);
		findViewById(R.id.search_that_row).setOnClickListener(this);
		findViewById(R.id.search_similar_row).setOnClickListener(this);

		findViewById(R.id.item_clear_button)
				.setOnClickListener(this);
		findViewById(R.id.item_done_button)
				.setOnClickListener(this);

		findViewById(R.id.filter_clear_text)
				.setOnClickListener(this);

		searchText = (EditText) findViewById(R.id.filter_more_search_text);

		searchText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text hides Clear/Done, starts the timed filter and shows the list;
				// empty text goes back to the table.
				if (s.length() > 0) {
					clearDoneWrapper.setVisibility(View.GONE);
					filter.timedFilter(s);
					if (switcher.getDisplayedChild() != LIST_VIEW_CHOICE) {
						switchToList();
					}
				} else {
					switchToTable();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		updateMap();
	}

	/**
	 * Resets every category, then re-adds each suggestion held in Filter.mFilter, so the table
	 * matches the shared filter.
	 */
	private void updateMap() {
		resetLocal();
		for (Suggestion curSug : Filter.mFilter.getIds()) {
			addToMap(curSug);
		}
	}

	private void resetLocal() {
		Pair<TextView, Set<Suggestion>> curPair;
		for (Entry<Suggestion.TYPE, Pair<TextView, Set<Suggestion>>> curEntry : map
				.entrySet()) {
			curPair = curEntry.getValue();
			// Puts back the category's hint text and grey colour, and empties its set.
			curPair.first.setText(getDefaultText(curEntry.getKey()));
			curPair.first.setTextColor(LIGHT_GRAY_COLOR);
			curPair.second.clear();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Clears both the local sets and the shared filter, then returns to the table.
		case R.id.item_clear_button:
			resetLocal();
			Filter.mFilter.clearIds();
			switchToTable();
			FlurryAgent.logEvent("filtermore_tap_clear");
			break;
		case R.id.item_done_button:
			done();
			FlurryAgent.logEvent("filtermore_tap_done");
			break;
		case R.id.filter_clear_text:
			searchText.setText("");
			FlurryAgent.logEvent("filtermore_tap_cleartextinbox");
			break;
		case R.id.search_serving_row:
			// The result is not read; onActivityResult rebuilds the map from Filter.mFilter
			// instead.
			startActivityForResult(
					new Intent(this, MultipleSearchActivity.class)
							.putExtra("filterMoreChoice",
									Suggestion.TYPE.SERVING),
					TABLE_VIEW_CHOICE);
			FlurryAgent.logEvent("filtermore_tap_serving");
			break;
		case R.id.search_that_row:
			startActivityForResult(
					new Intent(this, MultipleSearchActivity.class)
							.putExtra("filterMoreChoice",
									Suggestion.TYPE.THAT),
					TABLE_VIEW_CHOICE);
			FlurryAgent.logEvent("filtermore_tap_search");
			break;
		case R.id.search_similar_row:
			startActivityForResult(
					new Intent(this, MultipleSearchActivity.class)
							.putExtra("filterMoreChoice",
									Suggestion.TYPE.SIMILAR_TO),
					TABLE_VIEW_CHOICE);
			FlurryAgent.logEvent("filtermore_tap_similarto");
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back does the same as Done: it writes the selections and finishes.
		done();
	}

	/**
	 * Adds every suggestion from all three sets to Filter.mFilter, then closes the screen.
	 */
	private void done() {
		Pair<TextView, Set<Suggestion>> curPair;
		for (Iterator<Pair<TextView, Set<Suggestion>>> iterator = map.values()
				.iterator(); iterator.hasNext();) {
			curPair = iterator.next();
			for (Iterator<Suggestion> i = curPair.second.iterator(); i
					.hasNext();) {
				Suggestion curSug = i.next();
				Filter.mFilter.addId(curSug);
			}

		}
		finish();
	}

	/**
	 * Hint shown for a category with nothing chosen; a type without a hint gets an empty string.
	 */
	private String getDefaultText(Suggestion.TYPE type) {
		Log.d(TAG, "Type for Default: " + type.toString());
		String toReturn = "";
		if (type.equals(Suggestion.TYPE.SERVING)) {
			toReturn = "Italian, New american...";
		} else if (type.equals(Suggestion.TYPE.SIMILAR_TO)) {
			toReturn = "Have a place in mind?";
		} else if (type.equals(Suggestion.TYPE.THAT)) {
			toReturn = "Kid-friendly, Has WiFi...";
		}
		Log.d(TAG, "Type returning for Default: " + toReturn);
		return toReturn;
	}

	private void addToMap(Suggestion suggestion) {
		// The category comes from the suggestion's parent; a type with no map key changes nothing.
		Suggestion.TYPE type = suggestion.parentAsType();
		Log.d(TAG, type.toString());
		if (map.containsKey(type)) {
			Pair<TextView, Set<Suggestion>> pair = map.get(type);
			pair.second.add(suggestion);

			String text = "";
			int count = 0;
			for (Iterator<Suggestion> iterator = pair.second.iterator(); iterator
					.hasNext();) {
				Suggestion s = iterator.next();
				// Joins the texts with ", " and no separator after the last one: for a set of 3,
				// count 0 and 1 add ", " and count 2 equals size-1, giving "A, B, C" in HashSet
				// iteration order.
				text += s.text
						+ (count == pair.second.size() - 1 ? "" : ", ");
				count++;
			}
			pair.first.setText(text);
			pair.first.setTextColor(LIGHT_GRAY_BLUE_COLOR);
			// The choice goes into the shared filter at once, not only when Done is pressed.
			Filter.mFilter.addId(suggestion);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Rebuilds from Filter.mFilter whatever the result code is, so picks made in
		// MultipleSearchActivity appear here.
		updateMap();
		
	}

	private void switchToTable() {
		// Empties the suggestion list so old results are not shown the next time the list view
		// appears.
		adapter.clear();
		switcher.setDisplayedChild(TABLE_VIEW_CHOICE);
		clearDoneWrapper.setVisibility(View.VISIBLE);
	}

	private void switchToList() {
		switcher.setDisplayedChild(LIST_VIEW_CHOICE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change in scroll state hides the soft keyboard.
		imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
	}

	@Override
    protected void onStart() {
    	super.onStart();
    	FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
        // Plays the entry animation each time the activity starts.
        alfred.enter();
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	FlurryAgent.onEndSession(this);
    }

    public void goHomeOrSettings(View v) {
		startActivity(new Intent(this,DashboardActivity.class));
		FlurryAgent.logEvent("filtermore_tap_dashboard");
		finish();
	}

	public void goGroup(View v) {
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}

	public void goSearch(View v) {
		startActivity(new Intent(this,SearchActivity.class));
		FlurryAgent.logEvent("filtermore_tap_find");
	}

	public void goFeedback(View v) {
		AlfredUtils.goFeedback(this);
		FlurryAgent.logEvent("filtermore_tap_feedback");
	}
}
