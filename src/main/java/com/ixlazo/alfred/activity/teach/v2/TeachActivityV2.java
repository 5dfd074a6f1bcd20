/*
 * Runs a step-by-step teach questionnaire whose questions come from a server one at a time and
 * appear as pages of a swipe gallery. Each page is answered either by picking one suggestion from
 * a type-ahead search (type 1) or by checking several items grouped by intent (type 2). Start-up
 * data arrives through the static field data, and gallery selection drives loading: onItemSelected
 * fetches a question for an unvisited page or reuses the one stored on it, and setBottom makes it
 * the current question. Answers advance a progress bar capped at max_qnum, and at the cap
 * setupComplete sends the final answers and hands the result to TeachCompletedActivityV2. Each
 * network call runs in an AsyncServerComms subclass whose onRetry reissues the same request.
 */
package com.ixlazo.alfred.activity.teach.v2;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.activity.view.impl.SlowGalleryTeach;
import com.ixlazo.alfred.activity.view.impl.TeachHelpDialog;
import com.ixlazo.alfred.activity.view.impl.TeachViewAnimator;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.TeachCompleteResponse;
import com.ixlazo.alfred.comms.data.impl.TeachInitializeResponse;
import com.ixlazo.alfred.comms.data.impl.TeachQuestionResponse;
import com.ixlazo.alfred.data.Intent;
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
 * The activity is itself the gallery's selection listener and the scroll listener of all three
 * lists, so gallery moves land in onItemSelected and any list scroll lands in
 * onScrollStateChanged.
 */
public class TeachActivityV2 extends Activity implements AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener {

    // subviews
    TeachViewAnimator flipper;
    /**
     * Two-panel switcher for type-1 questions; teachType1SearchClicked advances it,
     * teachType1LocationClicked steps it back, and picking a location calls the former.
     */
    ViewSwitcher mType1Switcher;
    // query for an entity
    ListView mType1SuggestionListView;
    /**
     * Fed by its own filter as the business-name field changes; it starts empty and is cleared
     * whenever that field is emptied.
     */
    SimpleSuggestionListAdapter mType1SuggestionAdapter;
    /**
     * The type-1 answer. It is set by a click in the name list, cleared by clearData on every
     * gallery selection, and sent either as "id:1" or as an item with intent id "1" placed at the
     * head of the type-2 answers.
     */
    Suggestion mType1SuggestionSelected;
    // query for the location
    ListView mType1LocationListView;
    /**
     * Location results, used only to scope the business-name search; they are never sent as an
     * answer on their own.
     */
    SimpleSuggestionListAdapter mType1LocationAdapter;
    // swipe gallery
    SlowGalleryTeach mGallery;
    /**
     * Pages of the gallery; each page's ViewHolder keeps the question (tqr) fetched for it, and
     * null there means the page has never been loaded.
     */
    TeachAdapter mTeachAdapter;

    // type 2
    ListView mType2ListView;
    /**
     * Replaced with a new grouped adapter each time a type-2 question arrives; the empty one
     * created in setupType2 only stands until then.
     */
    MergeAdapter mType2Adapter;
    /**
     * Items checked on the type-2 list, in click order; the click handler keeps it matched to each
     * item's selected flag, and the send paths push the type-1 answer onto its front.
     */
    List<Item> mType2ItemsSelected;

    // view references
    private AnimatedAlfredImageView alfred;
    private LinearLayout topWrapper;
    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView skipButton;

    // data
    private TeachQuestionResponse mCurrentTeachQuestionResponse;
    /**
     * Holds max_qnum, which sets the progress bar's range and every question count sent to the
     * server.
     */
    public TeachInitializeResponse mTeachInit;
    /**
     * Hand-off slot filled before this activity starts; onCreate takes the value and empties the
     * slot.
     */
    public static TeachInitializeResponse data;

    AlfredApp mAppState;
    InputMethodManager imm;

    private static final String TAG = TeachActivityV2.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teach_question_gallery);

        Log.d(TAG, "onCreate");

        // get the app state
        mAppState = (AlfredApp) getApplication();

        // take the data handed over through the static field
        mTeachInit = data;
        // Emptying the slot means a later creation with no fresh data lands in the null branch
        // below instead of reusing an old session.
        data = null;
        
        // Without start-up data the user gets a toast and the activity finishes before any view
        // field is assigned.
        if(mTeachInit==null){
            Log.d(TAG, "Teach data was null");
            Toast.makeText(this, "Having trouble retrieving teach quesitons, please try again...", Toast.LENGTH_LONG).show();
            finish();
        }else{
            // set up the views references
            alfred = AnimatedAlfredImageView.get(this);
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            flipper = (TeachViewAnimator) findViewById(R.id.flipper);
            flipper.setAlfred(alfred);
            topWrapper = (LinearLayout) findViewById(R.id.teach_top_wrapper);
            skipButton = (ImageView) findViewById(R.id.teach_skip);
    
            // set up various parts of the UI
            setupType1();
            setupType2();
    
            progressBar = (ProgressBar) findViewById(R.id.teach_progress);
            // The range is max_qnum, and the increment right after counts the first question, so
            // with max_qnum 5 the label starts at "1 / 5".
            progressBar.setMax(mTeachInit.max_qnum);
            progressText = (TextView) findViewById(R.id.teach_progress_text);
            incrementProgress();
    
            mGallery = (SlowGalleryTeach) findViewById(R.id.calloutgallery);
            mGallery.setOnItemSelectedListener(this);
            mGallery.setSpacing(0);
    
            // set up the background with the first question
            mTeachAdapter = new TeachAdapter(this, this.getWindowManager().getDefaultDisplay().getWidth() - AlfredUtils.convertDpToPx(50));
            // Each page is as wide as the display less 50dp converted to pixels, which leaves a
            // strip of the neighbouring pages in view.
            mGallery.setAdapter(mTeachAdapter);
    
            // handle skip button
            skipButton.setOnClickListener(new View.OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("teach_tap_skip");
                    // Skipping fakes a right d-pad press on the gallery; the selection moves one
                    // page on and onItemSelected loads or restores that page, with no answer sent
                    // for the skipped one.
                    mGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            });
    
            // start all callout as if we just finished rating a question
            CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
            // Starts with the callout shown, bubble hidden and skip visible, the same state the
            // text watchers restore when a field is emptied.
            skipButton.setVisibility(View.VISIBLE);
            
            ((ImageView)findViewById(R.id.find)).setImageResource(R.drawable.button_teach_help_icon_handler);
        }
    }

    /**
     * Adds one step, refreshes the "n / max" label and reports whether the bar is now full. With
     * max 3 and progress 2 the call gives 3 and returns true; the bar clamps at its max, so
     * further calls stay at 3 and keep returning true.
     */
    private boolean incrementProgress() {
        progressBar.incrementProgressBy(1);
        progressText.setText(progressBar.getProgress() + " / " + progressBar.getMax());
        return progressBar.getProgress() == progressBar.getMax();
    }

    /**
     * Wires the two type-1 searches: business names, whose pick is the answer, and locations,
     * whose pick only narrows the name search.
     */
    private void setupType1() {
        // setup the 2 listviews
        // business name query results
        mType1Switcher = (ViewSwitcher) flipper.findViewById(R.id.teach_type1_switcher);
        mType1SuggestionListView = (ListView) flipper.findViewById(R.id.question_type1_suggestions_list);
        final EditText suggestionET = ((EditText) flipper.findViewById(R.id.teach_business_name));
        // The empty list is filled by the adapter's filter as text is typed; SIMILAR_TO marks
        // these results as name matches, and NEAR is used for the location list below.
        mType1SuggestionAdapter = new SimpleSuggestionListAdapter(this, R.layout.teach_suggestion_line_item,
                new ArrayList<Suggestion>(), Suggestion.TYPE.SIMILAR_TO, alfred);
        mType1SuggestionListView.setAdapter(mType1SuggestionAdapter);

        // on item selected
        mType1SuggestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // start the next animation
                CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
                skipButton.setVisibility(View.VISIBLE);

                // go to the second query
                flipper.goToSecondProgress();

                // hide the soft keyboard
                imm.hideSoftInputFromWindow(mType1SuggestionListView.getApplicationWindowToken(), 0);

                // get the selected suggestion
                mType1SuggestionSelected = (Suggestion) mType1SuggestionListView.getItemAtPosition(position);

                // ask the next question, or finish when this was the last one
                if (progressBar.getProgress() < progressBar.getMax()) {
                    // While the bar is below max, the pick is sent and a type-2 follow-up is
                    // fetched; once it is full, setupComplete sends everything instead. With max 4
                    // and progress 3 the follow-up is fetched and its arrival raises progress to
                    // 4.
                    getNextQuestion(suggestionET, position);
                } else {
                    setupComplete();
                }
            }
        });
        mType1SuggestionListView.setOnScrollListener(this);

        // add text change listener to perform the autocomplete
        suggestionET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same filter object is shared with the location click handler, which sets its
                // location before re-running the query.
                TimedSuggestionFilter filter = mType1SuggestionAdapter.getFilter();
                // Typing queries the name filter and swaps the callout for the speech bubble; an
                // empty field cancels any pending query and clears the results, so rows for the
                // old text do not come back.
                if (s.length() > 0) {
                    filter.timedFilter(s);
                    // get rid of callout
                    CalloutUtils.hideCalloutShowSpeechBubble(alfred, topWrapper);
                    skipButton.setVisibility(View.GONE);
                } else {
                    filter.cancelFilter();
                    mType1SuggestionAdapter.clear();
                    CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // setup the 2 location list view
        mType1LocationListView = (ListView) flipper.findViewById(R.id.question_type1_location_list);
        final EditText locationET = ((EditText) flipper.findViewById(R.id.teach_business_location));
        mType1LocationAdapter = new SimpleSuggestionListAdapter(this, R.layout.teach_suggestion_line_item,
                new ArrayList<Suggestion>(), Suggestion.TYPE.NEAR, alfred);
        mType1LocationListView.setAdapter(mType1LocationAdapter);

        // item selected listener
        mType1LocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // get the suggestion and add the filter
                Suggestion selectedSuggestion = (Suggestion) mType1LocationListView.getItemAtPosition(position);
                TimedSuggestionFilter filter = mType1SuggestionAdapter.getFilter();
                
                // set the location and query
                Location loc;
                // The id "dest_loc=here" means the device's last known location is used as is; any
                // other pick is turned into a Location built from the suggestion together with
                // that last known location.
                if (selectedSuggestion.id.equals("dest_loc=here")) {
                    loc = mAppState.getLastKnownLocation();
                } else {
                    loc = new Location(selectedSuggestion, mAppState.getLastKnownLocation());
                }

                // The location is set on the business-name filter, not the location one, and the
                // name query is rerun with the current text so its results follow the new place.
                filter.setLocation(loc);
                filter.timedFilter(suggestionET.getText().toString());
                // After re-querying, the switcher advances. The location field then shows "text,
                // subtext", or just text when subtext is null or empty, so "Main St" with subtext
                // "Springfield" reads "Main St, Springfield".
                teachType1SearchClicked(view);
                
                // set the location edit text
                locationET.setText(selectedSuggestion.text + (selectedSuggestion.subtext!=null&&selectedSuggestion.subtext.length()>0 ? ", " + selectedSuggestion.subtext : ""));
            }
        });
        mType1LocationListView.setOnScrollListener(this);

        // do the same thing for the location lookup
        locationET.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    // Non-empty text queries the location adapter's own filter; an empty field
                    // only clears that list and restores the callout and skip button.
                    mType1LocationAdapter.getFilter().timedFilter(s );
                    // get rid of callout
                    CalloutUtils.hideCalloutShowSpeechBubble(alfred, topWrapper);
                    skipButton.setVisibility(View.GONE);
                } else {
                    mType1LocationAdapter.clear();
                    CalloutUtils.showCalloutHideSpeechBubble(alfred, topWrapper);
                    skipButton.setVisibility(View.VISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Sends the type-1 answer and loads the type-2 question that follows it. The request carries
     * the current question's qid, the progress value before this response's increment, and the
     * picked suggestion id with ":1" appended.
     */
    private void getNextQuestion(final EditText suggestionET, final int position) {
        new AsyncServerComms<Void, Void, TeachQuestionResponse>(this) {

            @Override
            protected TeachQuestionResponse doInBackground(Void... params) {
                // Any exception during the request or the parsing is printed, and null is what the
                // task returns.
                TeachQuestionResponse tqr = null;
                try {
                    // fetch the next question
                    String json = HTTPGet.teachQuestion(mAppState.getLastKnownLocation(), mTeachInit.max_qnum, progressBar.getProgress(), mCurrentTeachQuestionResponse.question.qid, mType1SuggestionSelected.id + ":1");
                    tqr = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return tqr;
            }

            @Override
            public void onSuccess(TeachQuestionResponse teachQuestionResponse) {
                // save the current teach question response
                mCurrentTeachQuestionResponse = teachQuestionResponse;

                // convert them as a mergeadapter
                mType2Adapter = new MergeAdapter();
                // Items are grouped by intent; each group becomes a separator view followed by an
                // ItemListAdapter of its items, so the list shows one titled section per intent in
                // the map's iteration order.
                Map<Intent, List<Item>> mappedItems = AlfredUtils.sortByIntents(teachQuestionResponse.items);
                for (Map.Entry<Intent, List<Item>> curEntry : mappedItems.entrySet()) {
                    mType2Adapter.addView(AlfredUtils.createIntentSeperator(curEntry.getKey(), getLayoutInflater()));
                    mType2Adapter.addAdapter(new ItemListAdapter(TeachActivityV2.this, R.layout.item_multiple_choice_list_adapter_item, curEntry.getValue()));
                }

                // set the background with the question
                TeachAdapter.ViewHolder holder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(mGallery.getSelectedItemPosition());
                // The selected gallery page now shows the type-2 question text; runDoneButton
                // later writes the page's own question back.
                holder.tv.setText(mCurrentTeachQuestionResponse.question.text);
                // Progress rises when a question arrives, not when it is answered, so the bar
                // counts questions shown.
                incrementProgress();

                // refresh the items
                mType2ListView.setAdapter(mType2Adapter);
                
                // go to the view
                flipper.goToSecondQuestion();
                
                // reset the suggestion text
                suggestionET.setText("");
            };

            @Override
            public void onRetry() {
                getNextQuestion(suggestionET, position);
            }
        }.execute();
    }

    /**
     * Sets up the multiple-choice list with its clear and done buttons; the list's adapter is
     * swapped in later by the type-1 follow-up request.
     */
    private void setupType2(){
        mType2ListView = (ListView) flipper.findViewById(R.id.question_type2_list);
        mType2Adapter = new MergeAdapter();
        mType2ItemsSelected = new ArrayList<Item>();

        // add a click listener to take care of checking and unchecking items
        final TextView numPlaces = ((TextView) flipper.findViewById(R.id.item_number_selected));
        mType2ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's ViewHolder comes from the view tag and draws the check mark, while the
                // item's selected flag and mType2ItemsSelected hold the state that is sent.
                Item item = (Item) mType2Adapter.getItem(position);
                ItemListAdapter.ViewHolder holder = (ItemListAdapter.ViewHolder) view.getTag();
                // Both branches read the old flag, and it is flipped only afterwards, so a checked
                // item is unchecked and removed, and an unchecked one is checked and added.
                if (item.selected) {
                    holder.disableCheck();
                    mType2ItemsSelected.remove(item);
                } else if (!item.selected) {
                    holder.enableCheck();
                    mType2ItemsSelected.add(item);
                }
                item.selected = !item.selected;
                // The label always shows the size of the selection list, so a second tap on the
                // same row brings the count back down.
                numPlaces.setText(mType2ItemsSelected.size() + " Places Selected");
            }
        });
        mType2ListView.setOnScrollListener(this);

        // clear button
        ImageView clearButton = (ImageView) findViewById(R.id.item_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent("teach_tap_clear");
                // The selection list and the items' flags are both cleared; the notify and
                // invalidate calls make the rows already on screen redraw without check marks.
                mType2ItemsSelected.clear();
                mType2Adapter.clearChecks();
                mType2Adapter.notifyDataSetChanged();
                
                mType2ListView.invalidateViews();
                
                // update the number of places selected 
                numPlaces.setText(mType2ItemsSelected.size() + " Places Selected");
            }
        });
        
        // done button 
        ImageView doneButton = (ImageView) findViewById(R.id.item_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery adapter is trimmed past the selected page, and then the progress
                // step decides the path: while the bar is not full runDoneButton sends the answers
                // and moves on, and once it is full setupComplete finishes. With max 3 and
                // progress 2, the step gives 3 and completion starts.
                FlurryAgent.logEvent("teach_tap_done");
                // remove id greater than
                mTeachAdapter.removeGreaterThan(mGallery.getSelectedItemPosition());
                // refresh
                if (!incrementProgress()) {
                    runDoneButton(numPlaces);
                } else {
                    setupComplete();
                }
            }
        });
    }
    
    /**
     * Sends the type-2 answers and fills the next gallery page with the question the server
     * returns. The progress value sent is one less than the bar, because the done click has
     * already added its step for this answer.
     */
    private void runDoneButton(final TextView numPlaces){
        // go back to view 1
        flipper.goToFirstProgress();
        
        // send request to server
        new AsyncServerComms<Void, Void, TeachQuestionResponse>(this) {
            @Override
            protected TeachQuestionResponse doInBackground(Void... params) {
                TeachQuestionResponse tqr = null;
                try {

                    //if there is a selected business on the first screen, we will this at 0 and give it an intent_id of 1
                    // (in a copy of the list, so that a retry sends it once)
                    List<Item> items = new ArrayList<Item>(mType2ItemsSelected);
                    if(mType1SuggestionSelected != null){
                        Item item = new Item();
                        item.itemid = mType1SuggestionSelected.id;
                        item.intent = new Intent();
                        item.intent.id = "1";
                        items.add(0, item);
                    }


                    // send the answers and fetch the next question
                    String json = HTTPGet.teachQuestion(mAppState.getLastKnownLocation(), mTeachInit.max_qnum,
                            progressBar.getProgress() - 1, mCurrentTeachQuestionResponse.question.qid, items);
                    // Errors are printed and leave tqr null as the returned result.
                    tqr = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return tqr;
            }

            @Override
            public void onSuccess(TeachQuestionResponse teachQuestionResponse) {
                // set the current holder bottom view 
                TeachAdapter.ViewHolder currentHolder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(mGallery.getSelectedItemPosition());
                // Writes the page's own stored question back over the type-2 text that
                // getNextQuestion placed on it.
                currentHolder.tv.setText(currentHolder.tqr.question.text);
                
                // set the next holder bottom view
                TeachAdapter.ViewHolder nextHolder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(mGallery.getSelectedItemPosition() + 1);
                // The next page must already exist in the gallery. Storing the response on it
                // first means that when the selection change reaches onItemSelected, the stored
                // tqr is used and no second fetch happens.
                nextHolder.tqr = teachQuestionResponse;
                nextHolder.tv.setText(nextHolder.tqr.question.text);
                
                // add a new question holder and switch to the top
                nextHolder.switcher.showNext();
                mGallery.setSelection(mGallery.getSelectedItemPosition() + 1);
                // The page count grows only after the move, which keeps one unloaded page ahead of
                // the newly selected one.
                mTeachAdapter.increment();
                
                // reset the number selected
                numPlaces.setText("0 Places Selected");
            }

            @Override
            public void onRetry() {
                runDoneButton(numPlaces);
            }
        }.execute();
        
    }

    /**
     * Shows the completion progress view, sends the last answers, and on success opens
     * TeachCompletedActivityV2 with the server's result.
     */
    private void setupComplete() {
        flipper.goToCompletedProgress();
        new AsyncServerComms<Void, Void, TeachCompleteResponse>(this) {
            @Override
            protected TeachCompleteResponse doInBackground(Void... params) {
                TeachCompleteResponse tcr = null;
                try {
                    String json;
                    // do a quick query for last object retrieved if the last question
                    // is the first type
                    if(mCurrentTeachQuestionResponse.question.type == 1){
                        json = HTTPGet.teachQuestion(mAppState.getLastKnownLocation(), mTeachInit.max_qnum, mTeachInit.max_qnum - 1,
                                mCurrentTeachQuestionResponse.question.qid, mType1SuggestionSelected.id + ":1");
                        mCurrentTeachQuestionResponse = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
                    }
                    
                    
                    //if there is a selected business on the first screen, we will this at 0 and give it an intent_id of 1
                    // (in a copy of the list, so that a retry sends it once)
                    List<Item> items = new ArrayList<Item>(mType2ItemsSelected);
                    if(mType1SuggestionSelected != null){
                        Item item = new Item();
                        item.itemid = mType1SuggestionSelected.id;
                        item.intent = new Intent();
                        item.intent.id = "1";
                        items.add(0, item);
                    }
                    

                    // send the final answers
                    json = HTTPGet.teachQuestion(mAppState.getLastKnownLocation(), mTeachInit.max_qnum, mTeachInit.max_qnum,
                            mCurrentTeachQuestionResponse.question.qid, items);
                    tcr = AlfredUtils.convertJSONToObject(json, TeachCompleteResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return tcr;
            }

            @Override
            public void onSuccess(TeachCompleteResponse teachCompleteResponse) {
                // The result is placed in the next activity's static field before it starts, and
                // this one finishes, so Back does not return to the questionnaire.
                TeachCompletedActivityV2.mTeachCompleteResponse = teachCompleteResponse;
                startActivity(new android.content.Intent(TeachActivityV2.this, TeachCompletedActivityV2.class));
                finish();
            }

            @Override
            public void onRetry() {
                setupComplete();
            }
        }.execute();
    }

    /**
     * Resets both answers so nothing picked on an earlier page is sent for a newly selected one.
     */
    private void clearData() {
        mType1SuggestionSelected = null;
        mType2ItemsSelected.clear();
    }

    /**
     * Every page change goes back to the first progress view and drops any answers in progress. A
     * page with no stored question fetches one, and a loaded page has its text brought back to its
     * question before it is made current.
     */
    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
        flipper.goToFirstProgress();
        clearData();

        // get the current holder
        final TeachAdapter.ViewHolder holder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(position);

        // check to see if this has been modified
        if (holder.tqr == null) {
            // value has not been modified, this means we need to get the next question
            getNextQuestion(position, holder);
        } else {
            Log.d(TAG, "Going to setBottom");
            // make sure the text is corrent
            if(!holder.tv.getText().equals(holder.tqr.question.text)){
                holder.tv.setText(holder.tqr.question.text);
            }
            setBottom(holder.tqr);
        }
    }

    /**
     * Loads the question for a gallery page. Page 0 asks for the first question with -1 and no
     * qid; later pages send the previous page's qid with the varargs params, which are empty
     * because execute() is called with no arguments.
     */
    private void getNextQuestion(final int position, final TeachAdapter.ViewHolder holder) {
        new AsyncServerComms<String, Void, TeachQuestionResponse>(this) {
            @Override
            protected TeachQuestionResponse doInBackground(String... params) {
                TeachQuestionResponse tqr = null;
                try {
                    String json;
                    // check to see the current position
                    if (position == 0) {
                        json = HTTPGet.teachQuestion(mAppState.getLastKnownLocation(), mTeachInit.max_qnum, -1, null);
                    } else {
                        // got the prev items, now get the next
                        TeachAdapter.ViewHolder prevHolder = (TeachAdapter.ViewHolder) mGallery.getItemAtPosition(position - 1);
                        json = HTTPGet.teachQuestion(mAppState.getLastKnownLocation(), mTeachInit.max_qnum, progressBar.getProgress(), prevHolder.tqr.question.qid, params);
                    }
                    tqr = AlfredUtils.convertJSONToObject(json, TeachQuestionResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Errors are printed and yield null.
                return tqr;
            }

            @Override
            public void onSuccess(TeachQuestionResponse teachQuestionResponse) {
                Log.d(TAG, "Switching Holder");
                // The response is stored on the page, its text is written and the page's switcher
                // advances; the holder is then put into the adapter's map under this position and
                // the page count grows.
                holder.tqr = teachQuestionResponse;
                holder.tv.setText(holder.tqr.question.text);
                holder.switcher.showNext();
                // notify the adapter that we just modified the flipper
                mTeachAdapter.map.put(position, holder);
                mTeachAdapter.increment();

                // set the top stuff, unless the user has already swiped away from this page
                if (position == mGallery.getSelectedItemPosition()) setBottom(holder.tqr);
            }

            @Override
            public void onRetry() {
                // A retry repeats the request with the same page and holder.
                getNextQuestion(position, holder);
            }
        }.execute();
    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing happens here; an empty gallery selection leaves the current question as it was.
        Log.d(TAG, "onNothingSelected");
    }

    /**
     * A null response is ignored, so the previous current question and view stay; otherwise the
     * response becomes current and the first question view is shown.
     */
    private void setBottom(TeachQuestionResponse tqr) {
        Log.d(TAG, "setBottom()");
        if (tqr != null) {
            mCurrentTeachQuestionResponse = tqr;
            flipper.goToFirstQuestion();
        }
    }

    /**
     * Public and taking a View, the form Android needs for a click handler named in layout XML; it
     * steps the type-1 switcher back.
     */
    public void teachType1LocationClicked(View v){
        FlurryAgent.logEvent("teach_tap_location");
        mType1Switcher.showPrevious();
    }
    /**
     * Also called by the location list's click handler after it reruns the name query.
     */
    public void teachType1SearchClicked(View v){
        FlurryAgent.logEvent("teach_tap_searchtext");
        mType1Switcher.showNext();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu resource is inflated; handling of its items is delegated to AlfredUtils.
        getMenuInflater().inflate(R.menu.generic_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // AlfredUtils gets the item first, and then the platform's own result is returned anyway.
        AlfredUtils.onOptionsItemSelected(this, item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the dashboard and finishes this activity, leaving any unsent answers behind.
     */
    public void goHomeOrSettings(View v) {
        FlurryAgent.logEvent("teach_tap_dashboard");
        startActivity(new android.content.Intent(this, DashboardActivity.class));
        finish();
    }

    public void goGroup(View v) {
        // Only shows a short toast; nothing else happens.
        Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
    }

    public void goSearch(View v) {
        // Logs the tap and opens the teach help dialog.
        FlurryAgent.logEvent("teach_tap_help");
        new TeachHelpDialog(this).show();
    }

    public void goFeedback(View v) {
        // Logs the tap and passes feedback handling to AlfredUtils.
        FlurryAgent.logEvent("teach_tap_feedback");
        AlfredUtils.goFeedback(this);
    }
    
    @Override
    protected void onStart(){
        super.onStart();
        // The Flurry session opened here is closed in onStop, and the mascot's enter animation
        // plays each time the activity becomes visible.
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
        alfred.enter();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // Ends the analytics session begun in onStart.
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change in the three lists hides the soft keyboard, so typed searches
        // stop covering the results.
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Required by OnScrollListener; scroll positions are not needed here.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
