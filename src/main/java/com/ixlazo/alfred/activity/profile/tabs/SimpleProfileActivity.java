/*
 * Shows a reduced profile tab with only the user's like and dislike counts and teaching progress,
 * without user details or a photo. onCreate wires the count views and the teach button to onClick.
 * Then setupLearningInfo fetches the statistics from the server in the background and writes them
 * into the views.
 */
package com.ixlazo.alfred.activity.profile.tabs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.teach.v2.TeachInitActivityV2;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.TeachInitializeResponse;
import com.ixlazo.alfred.utils.AlfredUtils;

public class SimpleProfileActivity extends Activity implements View.OnClickListener{
    private static final String TAG = SimpleProfileActivity.class.getSimpleName();
	private AlfredApp mAppState;
    private TextView numberLiked;
    private TextView numberDisliked;

    private ProfileTabActivity mParentActivity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_profile_view);

    	mAppState = (AlfredApp) getApplication();
        mParentActivity = (ProfileTabActivity) getParent();
        
        numberLiked = (TextView) findViewById(R.id.number_liked);
	    numberLiked.setOnClickListener(this);
	    numberDisliked = (TextView) findViewById(R.id.number_disliked);
	    numberDisliked.setOnClickListener(this);

	    Button teachMore = (Button) findViewById(R.id.teach_more);
	    teachMore.setOnClickListener(this);
	    
	    setupLearningInfo();
    }
    
    /**
     * Runs the teach-init request off the main thread; on any exception doInBackground returns
     * null, and onRetry calls this method again, creating a new task.
     */
    private void setupLearningInfo(){
    	AsyncServerComms<Void, Void, TeachInitializeResponse> async = new AsyncServerComms<Void, Void, TeachInitializeResponse>(SimpleProfileActivity.this) {

			protected TeachInitializeResponse doInBackground(Void... params) {
				try{
	            	String response = HTTPGet.teachInit();
	            	return AlfredUtils.convertJSONToObject(response, TeachInitializeResponse.class);
		        }catch(Exception e){
		        	e.printStackTrace();
		        }
				return null;
			}

			public void onSuccess(TeachInitializeResponse result) {
			    TextView numberLiked = (TextView) SimpleProfileActivity.this.findViewById(R.id.number_liked);
			    // The counts are bolded through Html.fromHtml, e.g. like_count 3 shows "You've
			    // liked 3 places" with 3 in bold.
			    numberLiked.setText(Html.fromHtml("You've liked <b>"+result.like_count+"</b> places"));
			    TextView numberDisliked = (TextView) SimpleProfileActivity.this.findViewById(R.id.number_disliked);
			    numberDisliked.setText(Html.fromHtml("You've disliked <b>"+result.dislike_count+"</b> places"));
			    TextView percentSmarter = (TextView) SimpleProfileActivity.this.findViewById(R.id.percent_smarter);
			    // The same init_progress value sets the text and the bar, e.g. 25 shows "Alfred is
			    // 25% smarter" and a bar value of 25.
			    percentSmarter.setText("Alfred is "+result.init_progress+"% smarter");
			    ProgressBar progress = (ProgressBar) SimpleProfileActivity.this.findViewById(R.id.teach_progress);
			    progress.setProgress(result.init_progress);
			}

			public void onRetry() {
				setupLearningInfo();
			}
		};
		async.execute();
    }

	/**
	 * The search key logs an event and asks the parent tab host to search with a null argument;
	 * the menu key is only logged. Both continue to the default handling.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_SEARCH){
	        FlurryAgent.logEvent("hardware_tap_find");
			// find -- to start searching for places
			((ProfileTabActivity)getParent()).goSearch(null);
		}else if(keyCode == KeyEvent.KEYCODE_MENU){
	        FlurryAgent.logEvent("hardware_tap_contextmenu");
			// context menu
		}
		
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Likes and dislikes both open the parent's "Places I Like" tab; for dislikes the static
	 * PlacesILikeActivity.dislike flag is set to true before the switch. The teach button starts
	 * the teaching activity, and each tap is logged as its own analytics event.
	 */
	public void onClick(View v) {
	    switch(v.getId()){
	    case R.id.number_liked:
	    	mParentActivity.setCurrentTab("Places I Like");
	        FlurryAgent.logEvent("profile_tap_likes");
	    	break;
	    case R.id.number_disliked:
	    	PlacesILikeActivity.dislike = true;
	    	mParentActivity.setCurrentTab("Places I Like");
	        FlurryAgent.logEvent("profile_tap_dislikes");
	    	break;
	    case R.id.teach_more:
	    	startActivity(new Intent(SimpleProfileActivity.this,TeachInitActivityV2.class));
	        FlurryAgent.logEvent("profile_tap_teach");
	    	break;
	    }
	}
	
	
}
