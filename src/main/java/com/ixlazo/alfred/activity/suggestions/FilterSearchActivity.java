/*
 * Lets the user pick suggestion filters and saves them into the shared static Filter.mFilter,
 * which persists between screens. Typing in the header query box runs a timed filter that fills
 * the "Suggested filters" adapter. Tapping a row moves it between the suggested and "Selected
 * filters" adapters, which one MergeAdapter shows as a single list. Done copies every selected
 * suggestion into Filter.mFilter and finishes with result 0. Back finishes with -1, so the caller
 * can tell whether to reload.
 */
package com.ixlazo.alfred.activity.suggestions;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.MergeAdapter;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;

public class FilterSearchActivity extends ListActivity {
	
	private static final String TAG = FilterSearchActivity.class.getSimpleName();
	
	SuggestionListAdapter chosenSuggestionAdapter;
	SuggestionListAdapter incomingSuggestionAdapter;
	EditText queryText;
	TimedSuggestionFilter filter;
	private LayoutInflater mInflater;
	LinearLayout typeButtonWrapper;
	AlfredApp mAppState;
	ListView lv;

    @Override
      protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_search_activity);
        mAppState = (AlfredApp) getApplication();
        
        lv = getListView();
        mInflater = getLayoutInflater();
        View header = mInflater.inflate(R.layout.filter_search_activity_list_header, null);
        ViewGroup textWrapper = (ViewGroup) getLayoutInflater().inflate(R.layout.filter_search_list_header_edittext, null);
        queryText = (EditText) textWrapper.findViewById(R.id.filter_query);
        typeButtonWrapper = (LinearLayout) header.findViewById(R.id.filter_types_wrapper);
        lv.addHeaderView(textWrapper);
        
        final MergeAdapter ma = new MergeAdapter();
        // Rows in the suggested list show the suggestion's parent text and a check mark, which is
        // pressed when the suggestion is already in the chosen adapter.
        incomingSuggestionAdapter = new SuggestionListAdapter(this, R.layout.filter_search_activity_item_multiple, new ArrayList<Suggestion>(), Suggestion.TYPE.BLANK){
        	
        	private final String FILTER_TYPE_TEXT = "filterText";
        	private final String FILTER_CHECKED = "filterChecked";

        	@Override
        	public void extraWork(View convertView, ViewHolder holder, Suggestion suggestion) {
                TextView tv = (TextView)holder.extras.get(FILTER_TYPE_TEXT);
                if(tv == null) {
                    tv = (TextView)convertView.findViewById(R.id.suggestions_subtext);
                    holder.extras.put(FILTER_TYPE_TEXT, tv);
                }
                tv.setText(suggestion.parent);
                ImageView iv = (ImageView)holder.extras.get(FILTER_CHECKED);
                if(iv == null) {
                    iv = (ImageView)convertView.findViewById(R.id.filter_check);
                    holder.extras.put(FILTER_CHECKED, iv);
                }
                if(chosenSuggestionAdapter.contains(suggestion)){
                 iv.setImageResource(R.drawable.check_pressed);
                }else{
                	iv.setImageResource(R.drawable.check);
                }
        	}
        
        };

        // The timed filter belongs to the incoming adapter, so its results land only in the
        // "Suggested filters" section.
        filter = incomingSuggestionAdapter.getFilter();
        
        chosenSuggestionAdapter = new SuggestionListAdapter(this, R.layout.filter_search_activity_item, new ArrayList<Suggestion>(), Suggestion.TYPE.BLANK){
			@Override
			public void extraWork(View convertView, ViewHolder holder, Suggestion suggestion) {
			}
        };
        // Section order is: selected separator, chosen rows, type-button header, suggested
        // separator, suggested rows. Click positions index into this combined order.
        ma.addView(createSeperator("Selected filters"));
        ma.addAdapter(chosenSuggestionAdapter);
        ma.addView(header);
        ma.addView(createSeperator("Suggested filters"));
        ma.addAdapter(incomingSuggestionAdapter);
        lv.setAdapter(ma);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "Position: "+position);
				
				// The query box was added with addHeaderView, so it holds list position 0;
				// subtracting one maps the click onto the merge adapter's own index.
				Suggestion suggestion = (Suggestion) ma.getItem(position-1);
				Log.d(TAG, suggestion.toString());
				// A selected row is dropped from the chosen list but is not put back among the
				// suggestions. An unselected row moves from suggestions to chosen. The selected
				// flag is kept in step both ways.
				if(chosenSuggestionAdapter.contains(suggestion)){
					chosenSuggestionAdapter.remove(suggestion);
					suggestion.selected = false;
				}else{
					incomingSuggestionAdapter.remove(suggestion);
					chosenSuggestionAdapter.add(suggestion);
					suggestion.selected = true;
				}
				ma.notifyDataSetChanged();
			}
        });
        
        ImageView clearButton = (ImageView) findViewById(R.id.item_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener(){
        	
			@Override
			public void onClick(View v) {
				incomingSuggestionAdapter.clear();
				chosenSuggestionAdapter.clear();
				queryText.setText("");
				// Besides emptying both lists, this also wipes the ids already stored in the
				// shared filter, so the reset holds even if the user then presses back.
				Filter.mFilter.clearIds();
			}	
        });
        
        ImageView doneButton = (ImageView) findViewById(R.id.item_done_button);
        doneButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The filter's ids become the chosen items: a preloaded one the user deselected
				// goes, and addId is called for every one left.
				Filter.mFilter.clearIds();
				for(int i=0; i < chosenSuggestionAdapter.getCount(); i++){
					Filter.mFilter.addId(chosenSuggestionAdapter.getItem(i));
				}
				Log.d(TAG, "Updated Filter: " +Filter.mFilter);
				// Result 0 is the value the tab screen treats as an updated filter, which makes it
				// reload its data.
				setResult(SuggestionsTabActivity.FILTER_UPDATED);
				finish();
			}	
        });
        
        ImageView clearText = (ImageView) findViewById(R.id.filter_clear_text);
        clearText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				queryText.setText("");
				filter.setType(Suggestion.TYPE.BLANK);
			}
        });
        
        queryText.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text hides the type shortcut buttons and starts filtering. Clearing the text
				// shows the buttons again and empties the suggestions instead of filtering on an
				// empty string.
				if(s.length() >0){
				  typeButtonWrapper.setVisibility(View.GONE);
				  filter.timedFilter(s);
				}else{
				  typeButtonWrapper.setVisibility(View.VISIBLE);
			      incomingSuggestionAdapter.clear();
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s) {}
        });
        
        queryText.setOnClickListener(new View.OnClickListener(){
			@Override public void onClick(View v) {}
        });
        
        queryText.setOnTouchListener(new View.OnTouchListener(){
			@Override public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
        	
        });
 
        // The tab screen nulls Filter.mFilter when it is destroyed. A missing filter is therefore
        // rebuilt around the last known location, while an existing one preloads its ids as
        // already-selected rows.
        if(Filter.mFilter == null){
        	Filter.mFilter = new Filter(mAppState.getLastKnownLocation(), new Filter(mAppState.getLastKnownLocation()), null);
        }else{
        	chosenSuggestionAdapter.addAll(Filter.mFilter.getIds());
        	ma.notifyDataSetChanged();
        }
    }
    
    /**
     * Maps the tapped button to a suggestion type; any other id keeps BLANK. Setting the text
     * fires the text watcher, so filtering starts at once, and the cursor is moved to the end so
     * typing continues after the prefix.
     */
    public void typeClicked(View v){
    	Suggestion.TYPE type = Suggestion.TYPE.BLANK;
    	switch(v.getId()){
	      case R.id.serving_ll: type=Suggestion.TYPE.SERVING; break;
	      case R.id.that_ll: type=Suggestion.TYPE.THAT; break;
	      case R.id.similar_to_ll: type=Suggestion.TYPE.SIMILAR_TO; break;
    	}
    	queryText.setText(type.toString());
    	queryText.setSelection(queryText.getText().length());
    	queryText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Builds a non-clickable section header row with the given label for the merge adapter.
     */
    private View createSeperator(String label) {
        View v = getLayoutInflater().inflate(R.layout.teach_suggestion_line_item_section_header, null);
        TextView tv = (TextView)v.findViewById(R.id.teach_suggestion_section_header_text);
        tv.setText(label);
        return v;
    }
    
    @Override
    public void onBackPressed() {
        // -1 is the "not updated" result, so the caller skips reloading.
        setResult(SuggestionsTabActivity.FILTER_NOT_UPDATED);
    	super.onBackPressed();
    }
    
  	@Override protected void onStart() {
  		super.onStart();
  		// started
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
  	}
  	
  	@Override protected void onStop() {
  		super.onStop();
  		// finished
  		FlurryAgent.onEndSession(this);
  	}
  	
    /**
     * Opens the dashboard and closes this screen, so returning does not land back here.
     */
    public void goHomeOrSettings(View v){
    	startActivity(new Intent(this, DashboardActivity.class));
    	finish();
    }
    
    public void goGroup(View v){
    	Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
    }
    
    public void goSearch(View v){
    	startActivity(new Intent(this, SearchActivity.class));
    }
    
    public void goFeedback(View v){
    	AlfredUtils.goFeedback(this);
    }
}
