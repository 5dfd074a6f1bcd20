/*
 * Runs a compact teaching flow in which the user answers a chain of server questions, each shown
 * as one page of a gallery. Selecting a page calls onItemSelected, which either fetches that
 * page's question (getNextQuestion) or reuses the cached one, and then setBottom stores it in
 * mCurrentTeachQuestionResponse and shows the first question view in the flipper. In the type-1
 * view the user types a business name, and optionally a location, and taps a suggestion;
 * getType1Question sends that answer, and the reply fills the type-2 multi-select list grouped by
 * intent. Done sends the checked items through runDoneButton and finishes with result 501; Skip
 * finishes with 502. The three async tasks share mCurrentTeachQuestionResponse,
 * mType1SuggestionSelected and mType2ItemsSelected, so a question must be loaded before either
 * answer request reads its qid.
 */
package com.ixlazo.alfred.activity.teach.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.adapter.ItemListAdapter;
import com.ixlazo.alfred.activity.adapter.MergeAdapter;
import com.ixlazo.alfred.activity.adapter.TeachAdapter;
import com.ixlazo.alfred.activity.adapter.filter.TimedSuggestionFilter;
import com.ixlazo.alfred.activity.adapter.impl.SimpleSuggestionListAdapter;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.activity.view.impl.SlowGalleryTeach;
import com.ixlazo.alfred.activity.view.impl.TeachViewAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.TeachQuestionResponse;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.CalloutUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Listens to its own gallery, so changing page is what starts loading or restoring a question.
 */
public class MiniTeachActivityV2 extends Activity implements AdapterView.OnItemSelectedListener {
	private static final String TAG = MiniTeachActivityV2.class.getSimpleName();
	AlfredApp mAppState;
	
	//Full View
	private LinearLayout topWrapper;
	/**
	 * Shared with the flipper and both suggestion adapters; the CalloutUtils calls switch its
	 * callout and speech bubble against topWrapper.
	 */
	private AnimatedAlfredImageView alfred;
	//Type 1
	ViewSwitcher mType1Switcher;
	ListView mType1SuggestionListView;
	SimpleSuggestionListAdapter mType1SuggestionAdapter;
	ListView mType1LocationListView;
	SimpleSuggestionListAdapter mType1LocationAdapter;
	/**
	 * Suggestion tapped in the type-1 list; getType1Question sends its id and runDoneButton
	 * prepends it as an item; clearData nulls it on every gallery selection.
	 */
	Suggestion mType1SuggestionSelected;
	//Type 2
	ListView mType2ListView;
	MergeAdapter mType2Adapter;
	/**
	 * Items checked in the type-2 list, kept in step with each Item's selected flag by the click
	 * handler; emptied by the Clear button and by clearData.
	 */
	List<Item> mType2ItemsSelected;
	//Gallery
	SlowGalleryTeach mGallery;
	TeachAdapter mTeachAdapter;
	TeachViewAnimator flipper;
	
	//State
	private TeachQuestionResponse mCurrentTeachQuestionResponse;
	/**
	 * Value of the "teachMini" extra, or null when there is no intent or no extra; sent with the
	 * next-question and done requests.
	 */
	private String miniIntent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, which is why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.teach_question_mini);
		Log.d(TAG, "onCreate");
		
		mAppState = (AlfredApp) this.getApplication();
		
		//Alfred and SpeechBubble
		alfred = AnimatedAlfredImageView.get(this);
		Intent myIntent = getIntent();
		if (myIntent != null ) 
			miniIntent = myIntent.getStringExtra("teachMini");
		
		// Looked up before setupType1 and setupType2 because both find their child views through
		// the flipper, and it gets alfred here before those adapters are built.
		flipper = (TeachViewAnimator) findViewById(R.id.flipper);
		flipper.setAlfred(alfred);
		
		topWrapper = (LinearLayout) findViewById(R.id.teach_top_wrapper);
		findViewById(R.id.callouttext).setVisibility(View.GONE);
		
		//Setup View Animators
		setupType1();
		setupType2();

		//Skip Button
		ImageView skipButton = (ImageView) findViewById(R.id.teach_skip);
        skipButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
        	FlurryAgent.logEvent("miniteach_tap_skip");
        	// Result code 502 tells the caller the user skipped; 501 is set elsewhere on answers.
        	MiniTeachActivityV2.this.setResult(SuggestionsTabActivity.MINI_TEACH_FAIL);
        	MiniTeachActivityV2.this.finish();
        	}});
        
		//Setup Gallery
		mGallery = (SlowGalleryTeach) findViewById(R.id.calloutgallery);
		mGallery.setVisibility(View.VISIBLE);
		mGallery.setOnItemSelectedListener(this);
		// Page width is display width minus 50dp in pixels; for example a 480px display at density
		// 1.5 gives 480 - 75 = 405px.
		mTeachAdapter = new TeachAdapter(this, 
				getWindowManager().getDefaultDisplay().getWidth() - AlfredUtils.convertDpToPx(50));
		mGallery.setAdapter(mTeachAdapter);
		
		//Show Callout
		CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
	}
	
	private void setupType1() {
		mType1Switcher = (ViewSwitcher) flipper.findViewById(R.id.teach_type1_switcher);
		
		//Suggestion Stuff
		mType1SuggestionListView = (ListView) flipper.findViewById(R.id.question_type1_suggestions_list);
        // Final because the anonymous listeners capture it, and getType1Question clears it after a
        // successful answer.
        final EditText suggestionET =  (EditText) flipper.findViewById(R.id.teach_business_name);
		mType1SuggestionAdapter = new SimpleSuggestionListAdapter(this, 
    			R.layout.teach_suggestion_line_item, new ArrayList<Suggestion>(), Suggestion.TYPE.SIMILAR_TO, alfred);
        mType1SuggestionListView.setAdapter(mType1SuggestionAdapter);
        // Tapping a name suggestion shows the progress view, hides the keyboard, records the
        // choice and sends it as the type-1 answer.
        mType1SuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
	        	flipper.goToSecondProgress();
		        // Hide keyboard
	        	InputMethodManager imm = (InputMethodManager)getSystemService(
	        		      INPUT_METHOD_SERVICE);
	        	imm.hideSoftInputFromWindow(mType1SuggestionListView.getApplicationWindowToken(), 0);
	        	
	        	//Get Selected Suggestion
	        	MiniTeachActivityV2.this.mType1SuggestionSelected = (Suggestion) mType1SuggestionListView.getItemAtPosition(position);
	        	getType1Question(suggestionET);
	        	// Set before the request returns, so the caller gets 501 even if the activity
	        	// closes while the answer is in flight.
	        	MiniTeachActivityV2.this.setResult(SuggestionsTabActivity.MINI_TEACH_SUCCESS);
	        }
	    });
        suggestionET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){
                // Any typed text starts the adapter's timed filter and shows the speech bubble;
                // emptied text clears the list and brings the callout back.
                if (s.length() > 0) {
                	mType1SuggestionAdapter.getFilter().timedFilter(s);
        			CalloutUtils.hideCalloutShowSpeechBubble(alfred, topWrapper);
                } else { //when the text is empty, clear the suggestions list
                	mType1SuggestionAdapter.clear();
        			CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        
        //Location Stuff
        mType1LocationListView = (ListView) flipper.findViewById(R.id.question_type1_location_list);
        final EditText locationET =  (EditText) flipper.findViewById(R.id.teach_business_location);
		mType1LocationAdapter = new SimpleSuggestionListAdapter(this, 
    			R.layout.teach_suggestion_line_item, new ArrayList<Suggestion>(), Suggestion.TYPE.NEAR, alfred);
        mType1LocationListView.setAdapter(mType1LocationAdapter);

        mType1LocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	//Get Selected Location
	        	Suggestion s = (Suggestion) mType1LocationListView.getItemAtPosition(position);
	        	
	        	//Set location, do search
	        	TimedSuggestionFilter filter = mType1SuggestionAdapter.getFilter();
	        	
	        	Location loc = null;
        		// The suggestion id "dest_loc=here" means use the last known device location as
        		// is; any other id builds a Location from the suggestion together with the last
        		// known location.
        		if (s.id.equals("dest_loc=here")) {
    				loc = mAppState.getLastKnownLocation();
    			} else {
            	    loc = new Location(s, mAppState.getLastKnownLocation());
    			}
        	    filter.setLocation(loc);
    			// Re-runs the name filter with the new location, switches back to the name-search
    			// side, and clears the location field, which through its watcher empties the
    			// location list.
    			filter.timedFilter(suggestionET.getText().toString());
    			teachType1SearchClicked(view);
    			locationET.setText("");
	        }
	    });
        locationET.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count){
                if (s.length() > 0) {
                	mType1LocationAdapter.getFilter().timedFilter(s);
        			CalloutUtils.hideCalloutShowSpeechBubble(alfred, topWrapper);
                } else { //when the text is empty, clear the suggestions list
                	mType1LocationAdapter.clear();
        			CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
                }
            }
            @Override public void afterTextChanged(Editable s) {}
        });
	}

	
	/**
	 * Sends the chosen business for the current question on a background thread; if
	 * mCurrentTeachQuestionResponse or the selection is null, or the request or parsing fails, the
	 * exception is caught and null is returned.
	 */
	private void getType1Question(final EditText suggestionET) {
		new AsyncServerComms<Void, Void, TeachQuestionResponse>(this) {
  		@Override protected TeachQuestionResponse doInBackground(Void... params) {
  			TeachQuestionResponse response = null;
      		try { 
    	        String json = HTTPGet.teachQuestion(
    	        		mAppState.getLastKnownLocation(), 2, 1, 
    	        		mCurrentTeachQuestionResponse.question.qid, 
    	        		mType1SuggestionSelected.id + ":" + 1);
    			response = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
      		} catch (Exception e) {
      			e.printStackTrace();
      		}
  		   return response;
  		}
				
		@Override public void onSuccess(TeachQuestionResponse result) {
    			MiniTeachActivityV2.this.mCurrentTeachQuestionResponse = result;
    			//Set Listview
    			mType2Adapter = new MergeAdapter();
    			// Groups the returned items by intent; each group adds a separator view and then
    			// its own ItemListAdapter, so list positions mix header rows with item rows.
    			Map<com.ixlazo.alfred.data.Intent, List<Item>> map = AlfredUtils.sortByIntents(result.items);
    	    	for ( Map.Entry<com.ixlazo.alfred.data.Intent, List<Item>> curEntry : map.entrySet() ) {
    	    		mType2Adapter.addView(AlfredUtils.createIntentSeperator(curEntry.getKey(), getLayoutInflater()));
    	    		mType2Adapter.addAdapter(new ItemListAdapter(MiniTeachActivityV2.this, R.layout.item_multiple_choice_list_adapter_item, curEntry.getValue()));
    	    	}
    			//Set Text on ViewHolder
    			TeachAdapter.ViewHolder holder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(mGallery.getSelectedItemPosition());
    			holder.tv.setText(mCurrentTeachQuestionResponse.question.text);		
						    			
    			mType2ListView.setAdapter(mType2Adapter);
    			flipper.goToSecondQuestion();
    			// Clearing the name field fires its watcher, which empties the suggestions and
    			// restores the callout.
    			suggestionET.setText("");
  		}
				
  		// Retry repeats the same request with the same field.
  		@Override public void onRetry() {getType1Question(suggestionET);}
  	}.execute();
	}
	
	private void setupType2() {
        //Setup ListView
		mType2ListView = (ListView) flipper.findViewById(R.id.question_type2_list);
		mType2Adapter = new MergeAdapter();
		mType2ItemsSelected = new ArrayList<Item>();
		final TextView numPlaces = (TextView) flipper.findViewById(R.id.item_number_selected);
        mType2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        	// Position is in MergeAdapter terms, so getItem resolves across the separators and
	        	// sub-adapters.
	        	Item item = (Item) mType2Adapter.getItem(position);
	        	ItemListAdapter.ViewHolder holder = (ItemListAdapter.ViewHolder) view.getTag();
	        	// Toggles the check mark and list membership from the old selected flag, then
	        	// flips the flag so the next tap reverses it.
	        	if (item.selected) {
	        		holder.disableCheck();
	        		mType2ItemsSelected.remove(item);
	        	} else if (!item.selected) {
	        		holder.enableCheck();
	        		mType2ItemsSelected.add(item);
	        	}
	        	item.selected = !item.selected;
	        	// For example, after three checked items this reads "3 Places Selected".
	        	numPlaces.setText(mType2ItemsSelected.size() + " Places Selected");
	        }
	    });
        
        //Clear Button
		ImageView clearButton = (ImageView) findViewById(R.id.item_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
        	FlurryAgent.logEvent("miniteach_tap_clear");
        	mType2ItemsSelected.clear();
        	// After clearing the adapters' checks, notifyDataSetChanged and invalidateViews force
        	// the rows already on screen to redraw.
        	mType2Adapter.clearChecks();
        	mType2Adapter.notifyDataSetChanged();
        	mType2ListView.invalidateViews();
        	numPlaces.setText(mType2ItemsSelected.size() + " Places Selected");
        	}});
        //Done Button
		ImageView doneButton = (ImageView) findViewById(R.id.item_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {@Override public void onClick(View v) {
        	FlurryAgent.logEvent("miniteach_tap_done", AlfredUtils.createSingleMapFlurry("number_cf_selected"
        			, (mType2ItemsSelected != null ? mType2ItemsSelected.size() : 0)+""));
        	// Passes the current gallery position to removeGreaterThan before showing progress and
        	// sending the answer.
        	mTeachAdapter.removeGreaterThan(mGallery.getSelectedItemPosition());
        	flipper.goToFirstProgress();
        	runDoneButton();
        	}});
	}
	
	private void runDoneButton() {
		new AsyncServerComms<Void, Void, TeachQuestionResponse>(this) {
  		@Override protected TeachQuestionResponse doInBackground(Void... params) {
  			TeachQuestionResponse response = null;
      		try { 
      			//Add type 1 item to a copy of the type2 list if it exists, so a retry sends it once
      			List<Item> items = new ArrayList<Item>(mType2ItemsSelected);
      			if (mType1SuggestionSelected != null) {
      				Item tmp = new Item();
      				tmp.itemid = mType1SuggestionSelected.id;
      				tmp.intent = new com.ixlazo.alfred.data.Intent();
      				tmp.intent.id = "1";
      				items.add(0, tmp);
      			}      			
    	        // Request carries the current qid, miniIntent and the full selected-items list.
    	        String json = HTTPGet.teachQuestion(
    	        		mAppState.getLastKnownLocation(), 2, 2,
        	        	mCurrentTeachQuestionResponse.question.qid, 
    	        		MiniTeachActivityV2.this.miniIntent,
    	        		items);
    			response = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
      		} catch (Exception e) {
      			e.printStackTrace();
      		}
  		   return response;
  		}
  							
		@Override public void onSuccess(TeachQuestionResponse result) {
			// The reply is not used; success only sets result 501 and closes the activity.
			MiniTeachActivityV2.this.setResult(SuggestionsTabActivity.MINI_TEACH_SUCCESS);
			MiniTeachActivityV2.this.finish();
  		}
  			
  		@Override public void onRetry() {runDoneButton();}
			
	}.execute();
	}
	
    /**
     * Resets the answers of the previous page so they do not carry over to a newly selected
     * question.
     */
    private void clearData() {
    	this.mType1SuggestionSelected = null;
    	mType2ItemsSelected.clear();
    }
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		flipper.goToFirstProgress();
		clearData();
		//Set Listview Holder
		final TeachAdapter.ViewHolder holder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(position);
		// A null tqr means this page's question has not been fetched; otherwise the cached
		// response is reused, its text restored if needed, and shown again.
		if (holder.tqr == null) {
			getNextQuestion(position, holder);
		} else {
			Log.d(TAG, "Going to setBottom");
			if (!holder.tv.getText().equals(holder.tqr.question.text) ){
				holder.tv.setText(holder.tqr.question.text);
			}setBottom(holder.tqr);
		}
	}
	
	private void getNextQuestion(final int position, final TeachAdapter.ViewHolder holder) {
		//Run on new thread if it hasnt been set yet
		new AsyncServerComms<String, Void, TeachQuestionResponse>(this) {
  		@Override protected TeachQuestionResponse doInBackground(String... params) {
  			TeachQuestionResponse response = null;
      		try { 
    	        String json = "";
    	        // The first page asks without a previous qid, passing -1 and null; later pages
    	        // send the qid of the page before, so that page must already hold a response.
    	        if (position == 0) {
    	        	json = HTTPGet.teachQuestionWithIntent(mAppState.getLastKnownLocation(), 2, -1, 
    	        		null, miniIntent);
    	        } else {
    	        	TeachAdapter.ViewHolder tmpHolder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(position-1);
    	        	json = HTTPGet.teachQuestionWithIntent(mAppState.getLastKnownLocation(), 2, 1, 
    	        		tmpHolder.tqr.question.qid, miniIntent, params);
    	        }
    			response = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
      		} catch (Exception e) {
      			e.printStackTrace();
      		} 
  		   return response;
  		}
  							
		@Override public void onSuccess(TeachQuestionResponse result) {
			Log.d(MiniTeachActivityV2.TAG, "Switching Holder");
			// Caching the response on the holder lets a later selection of this page skip the
			// request.
			holder.tqr = result;
			//Set Text
			holder.tv.setText(result.question.text);
			// Advances the holder's switcher once, after the text is set.
			holder.switcher.showNext();	
			// Records the filled holder in the adapter's map under its gallery position.
			mTeachAdapter.map.put(position, holder);
			// A page the user has already swiped away from does not become the current question.
			if (position == mGallery.getSelectedItemPosition()) setBottom(result);
  		}
  			
  		@Override public void onRetry() {getNextQuestion(position, holder);}
			
	}.execute();
	}

	//Stores the current question and shows the first question view
	private void setBottom(TeachQuestionResponse tqr) {
		Log.d(TAG, "setBottom()");
		// A null response leaves the current question and view unchanged.
		if (tqr != null) {
			mCurrentTeachQuestionResponse = tqr;
			flipper.goToFirstQuestion();
		}
	}
	
	public void teachType1LocationClicked(View v) {
		FlurryAgent.logEvent("miniteach_tap_location");
		// Both handlers move the type-1 switcher; this one goes back to the location side,
		// teachType1SearchClicked goes forward to the search side.
		mType1Switcher.showPrevious();
	}
	
	public void teachType1SearchClicked(View v) {
		FlurryAgent.logEvent("miniteach_tap_searchtext");
		mType1Switcher.showNext();
	}
		
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.generic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Shared menu handling runs first, then the platform default result is returned.
    	AlfredUtils.onOptionsItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }
	
	//Menu
	public void goHomeOrSettings(View v) {
		// Opens the dashboard and closes this screen, so it is not left on the back stack.
		startActivity(new Intent(this, DashboardActivity.class));

        FlurryAgent.logEvent("miniteach_tap_dashboard");
    	finish();
	}
	
	public void goGroup(View v) {
		// Shows only a toast; nothing else happens.
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}
	
	public void goSearch(View v) {
    	FlurryAgent.logEvent("miniteach_tap_find");

		startActivity(new Intent(this, SearchActivity.class));
	}
	
	public void goFeedback(View v) {
    	FlurryAgent.logEvent("miniteach_tap_feedback");

		AlfredUtils.goFeedback(this);
	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	    // Analytics session opens in onStart and closes in onStop, matching the activity's visible
	    // lifetime.
	    FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
	}

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		// Unbinds drawables under root_view after the platform teardown has run.
		AlfredUtils.unbindDrawables(findViewById(R.id.root_view));
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Only logs; the current question and selections stay as they were.
		Log.d(TAG, "onNothingSelected");
	}
	
}
