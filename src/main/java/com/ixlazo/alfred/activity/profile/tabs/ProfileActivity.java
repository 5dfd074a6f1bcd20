/*
 * Shows the user's profile tab. With a linked Google id it shows the name, location and Google+
 * photo; without one it shows a connect prompt. It also shows like and dislike counts and teaching
 * progress from the server. onCreate sizes the photo and wires the click handlers, then calls
 * setupUserInfo and setupLearningInfo. setupUserInfo reads user data from the application's
 * userAuth and picks the flipper child; setupLearningInfo fills the counters in the background.
 * The connect button opens the account list with request code 10, and onActivityResult re-runs
 * setupUserInfo when it returns result code 1.
 */
package com.ixlazo.alfred.activity.profile.tabs;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.flurry.android.FlurryAgent;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.model.Person;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.profile.AccountListActivity;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.profile.data.PlusWrap;
import com.ixlazo.alfred.activity.teach.v2.TeachInitActivityV2;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.TeachInitializeResponse;
import com.ixlazo.alfred.comms.data.impl.UserAuthResponse;
import com.ixlazo.alfred.data.Address;
import com.ixlazo.alfred.data.UserData;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.net.URLEncoder;

public class ProfileActivity extends Activity implements View.OnClickListener, AccountManagerCallback<Bundle>{
    private static final String TAG = ProfileActivity.class.getSimpleName();

    /**
     * Indexes passed to setDisplayedChild, so they depend on the order of the flipper's children
     * in the profile_view layout.
     */
    private static final int CONNECT_WITH_GOOGLE_PLUS_VIEW = 0;
    private static final int LOADING_USER_DATA_VIEW = 1;
    private static final int USER_DATA_VIEW = 2;

    /**
     * Assigned as a side effect of the condition in setupUserInfo and read by the photo download
     * task; stays null when the application holds no user data.
     */
    private UserData mUserData;
    private AlfredApp mAppState;
    private ViewAnimator flipper;
    private TextView numberLiked;
    private TextView numberDisliked;

    private ProfileTabActivity mParentActivity;

    private ImageView userImage;
    /**
     * Photo size in pixels for the download URL; set in onCreate before setupUserInfo can start a
     * download.
     */
    private int imageWidth = -1;

    private ImageView googlePlusLoginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_view);

        mAppState = (AlfredApp) getApplication();
        mParentActivity = (ProfileTabActivity) getParent();

        // Example: a 480-pixel-wide display gives 144, later sent as the photo's sz parameter.
        imageWidth = (int)(getWindowManager().getDefaultDisplay().getWidth() * 0.30);
        userImage = (ImageView) findViewById(R.id.user_pic);
        googlePlusLoginButton = (ImageView) findViewById(R.id.google_plus_login);

        flipper = (ViewAnimator) findViewById(R.id.flipper);

        // The photo view's height is fixed to 20% of the display height, e.g. 800 pixels gives
        // 160.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userImage.getLayoutParams();
        params.height = (int)(getWindowManager().getDefaultDisplay().getHeight()*0.20);
        userImage.setLayoutParams(params);

        numberLiked = (TextView) findViewById(R.id.number_liked);
        numberLiked.setOnClickListener(this);
        numberDisliked = (TextView) findViewById(R.id.number_disliked);
        numberDisliked.setOnClickListener(this);

        Button teachMore = (Button) findViewById(R.id.teach_more);
        teachMore.setOnClickListener(this);

        googlePlusLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(ProfileActivity.this , AccountListActivity.class) , 10);
            }
        });

        setupUserInfo();
        setupLearningInfo();
    }

    /**
     * Fills the name and location and picks the flipper view from the application's stored user
     * data. If the app state, userAuth or user_data is null, nothing changes and the flipper keeps
     * its current child; a null or empty google_id shows the connect prompt.
     */
    private void setupUserInfo(){
        Log.d(TAG , "Setting up user info");
        if(mAppState != null && mAppState.userAuth != null && (mUserData = mAppState.userAuth.user_data ) != null){
            Log.d(TAG , "User Data not null");
            if( mUserData.google_id != null && mUserData.google_id.length() > 0 ){
                Log.d(TAG , "Has Google Plus Data");

                TextView userNameTV = (TextView) findViewById(R.id.user_name);

                // name wins over google_name; if both are null the text view keeps whatever it
                // already shows.
                if(mUserData.name != null){
                    userNameTV.setText(mUserData.name);
                }else if(mUserData.google_name != null){
                    userNameTV.setText(mUserData.google_name);
                }

                TextView userLocationTV = (TextView) findViewById(R.id.user_location);

                if( mUserData.location != null ){
                    userLocationTV.setText(mUserData.location);
                }else{
                    // Without a stored location, falls back to the last known location's readable
                    // address, used only when both city and state are non-empty, giving "city,
                    // state"; otherwise the field is cleared.
                    Address addr = mAppState.getLastKnownLocation().userReadableDest;
                    if(addr != null && addr.city != null && addr.city.length() > 0 && addr.state != null && addr.state.length() > 0){
                        userLocationTV.setText( new StringBuilder(addr.city).append(", ").append(addr.state).toString());
                    }else{
                        userLocationTV.setText("");
                    }
                }

                flipper.setDisplayedChild(USER_DATA_VIEW);
                setupUserPhoto();
            }else{
                Log.d(TAG , "Showing Connect with Google Plus");
                flipper.setDisplayedChild(CONNECT_WITH_GOOGLE_PLUS_VIEW);
            }
        }
    }

    /**
     * Fetches teach statistics off the main thread and writes them into the profile views. A
     * failed request or parse makes doInBackground return null; onRetry calls this method again,
     * so each retry builds a new task.
     */
    private void setupLearningInfo(){
        AsyncServerComms<Void, Void, TeachInitializeResponse> async = new AsyncServerComms<Void, Void, TeachInitializeResponse>(ProfileActivity.this) {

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
                TextView numberLiked = (TextView) ProfileActivity.this.findViewById(R.id.number_liked);
                // Html.fromHtml renders the count in bold, e.g. like_count 12 shows "You've liked
                // 12 places" with 12 bolded.
                numberLiked.setText(Html.fromHtml("You've liked <b>"+result.like_count+"</b> places"));
                TextView numberDisliked = (TextView) ProfileActivity.this.findViewById(R.id.number_disliked);
                numberDisliked.setText(Html.fromHtml("You've disliked <b>"+result.dislike_count+"</b> places"));
                TextView percentSmarter = (TextView) ProfileActivity.this.findViewById(R.id.percent_smarter);
                // init_progress feeds both the text and the progress bar, e.g. 40 shows "Alfred is
                // 40% smarter" and sets the bar to 40.
                percentSmarter.setText("Alfred is "+result.init_progress+"% smarter");
                ProgressBar progress = (ProgressBar) ProfileActivity.this.findViewById(R.id.teach_progress);
                progress.setProgress(result.init_progress);
            }

            public void onRetry() {
                setupLearningInfo();
            }
        };
        async.execute();
    }

    private void setupUserPhoto(){
        Log.d(TAG , "Setting up user photo");
        if( mUserData != null && mUserData.google_profile_image != null && mUserData.google_profile_image.length() > 0){
            new AsyncTask<Void, Void, Bitmap>(){
                protected Bitmap doInBackground(Void... params) {
                    try {
                        // The width from onCreate is appended with an ampersand, e.g. 144 adds
                        // "&sz=144" to the stored URL.
                        String userPhotoURL = new StringBuilder(mUserData.google_profile_image).append("&sz="+imageWidth).toString();
                        Log.d(TAG, "User Photo url: "+userPhotoURL);
                        return HTTPGet.bitmap(userPhotoURL);
                    }catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.getMessage(), e);
                    }
                    return null;
                }
                // Runs on the main thread, so the bitmap is set on the view there; a failed
                // download leaves the current image in place.
                protected void onPostExecute(Bitmap result) {
                    if(result != null){
                        Log.d(TAG , "User Photo set.");
                        userImage.setImageBitmap(result);
                    }else{
                        Log.d(TAG , "User Photo NOT set.");
                    }
                };
            }.execute();
        }else{
            Log.d(TAG , "Photo URL not available");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult:\trequestCode="+requestCode+"\tresultCode="+resultCode+"\tdata="+data);
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 is acted on. Result code 1 re-reads the user info; any other code,
        // including a cancel, shows the connect prompt again.
        switch (requestCode) {
            case 10:
                if(resultCode == 1){
                    setupUserInfo();
                }else{
                    flipper.setDisplayedChild(CONNECT_WITH_GOOGLE_PLUS_VIEW);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The search key logs an event and asks the parent tab host to start a search with null; the
     * menu key is only logged. Both still fall through to the default handling.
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
     * Both count views switch the parent to the "Places I Like" tab. The dislike view first sets
     * PlacesILikeActivity's static dislike flag, so the flag is already true when the tab changes.
     * The teach button opens the teaching flow.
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
                startActivity(new Intent(ProfileActivity.this, TeachInitActivityV2.class));
                FlurryAgent.logEvent("profile_tap_teach");
                break;
        }
    }

    @Override
    public void run(final AccountManagerFuture<Bundle> future) {
        Log.d(TAG , "Running result from Account Manager");
        new AsyncTask<Void, Void, Boolean>(){
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected Boolean doInBackground(Void... params) {
                try {
                    Bundle bnd = future.getResult();
                    final String accountName = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);

                    final String authToken = bnd.getString(AccountManager.KEY_AUTHTOKEN);
                    // Both the account name and the auth token are needed; if either is missing
                    // the task returns false without contacting the server.
                    if( accountName != null && authToken != null ){
                        Log.d(TAG, "Account Name: " + accountName);
                        // The Google+ profile of "me" supplies the id, display name and image URL
                        // that are sent to the server with the last known location.
                        Plus plus = new PlusWrap(authToken).get();

                        Person person = plus.people().get("me").execute();
                        // The token is URL-encoded as UTF-8 before it goes into the request; the
                        // account name and display name are passed as they are.
                        String response = HTTPGet.editUserGoogleInfo(mAppState.getLastKnownLocation(), person.getId(), URLEncoder.encode(authToken , "UTF-8"), accountName , person.getDisplayName() , person.getImage().getUrl());
                        UserAuthResponse authResponse = AlfredUtils.convertJSONToObject(response, UserAuthResponse.class);
                        AlfredUtils.doUserAuth(mAppState, authResponse);
                        return true;
                    }else{
                        Log.e(TAG , "AccountManager was unable to obtain an authToken.");

                        Log.d(TAG , "User Auth complete");

                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG , e.getMessage() , e);

                    // Any failure in getting the token, the profile or the server reply reopens
                    // the account list with request code 10, so the outcome comes back through
                    // onActivityResult.
                    startActivityForResult(new Intent(ProfileActivity.this , AccountListActivity.class) , 10);
                }
                return false;
            }

            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if( result != null && result.booleanValue() ){
                    Log.d(TAG , "Re-Auth successful, go back to photo");
                }else{
                    Log.d(TAG , "Re-Auth unsuccessful.");
                }
            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the photo bitmap's memory. If the image view has no drawable, or one that is not a
        // BitmapDrawable, the cast or call throws and the exception is ignored.
        try{
            ((BitmapDrawable) userImage.getDrawable()).getBitmap().recycle();
        }catch (Exception e) {
            // ignore recycling the user photo.
        }
    }
}
