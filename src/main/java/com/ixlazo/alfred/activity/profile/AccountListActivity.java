/*
 * Lets the user pick a Google account on the device, obtains an auth token for it, reads the
 * Google+ profile and sends that identity to the app's server before storing the returned auth.
 * onResume lists the accounts. A click stores chosenAccount, shows the progress dialog and calls
 * getAuthToken, and AccountManager answers through run. run either launches a permission intent
 * (request 999, which asks for the token again on return) or starts a background task. That task
 * yields true, false or null, and null means a rejected token was invalidated and triggers one
 * retry. The activity finishes with result 1 on success and RESULT_CANCELED otherwise.
 */
package com.ixlazo.alfred.activity.profile;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.googleapis.extensions.android2.auth.GoogleAccountManager;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.plus.Plus;
import com.google.api.services.plus.model.Person;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.profile.data.PlusWrap;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.UserAuthResponse;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.net.URLEncoder;

public class AccountListActivity extends ListActivity implements AccountManagerCallback<Bundle> {

    private static final String TAG = AccountListActivity.class.getSimpleName();

    /**
     * Set only on a list click; getAuthToken does nothing while it is null.
     */
    private Account chosenAccount = null;
    /**
     * Ensures the permission intent is launched at most once per activity instance.
     */
    private boolean hasRunPermission = false;
    /**
     * Limits the invalidate-and-retry path after a 401 to a single attempt.
     */
    private boolean hasFailedOnce = false;
    private Intent callback;
    ProgressDialog diag;
    AlfredApp mAppState;

    @Override
    public void onCreate(Bundle savedState) {

        super.onCreate(savedState);
        setContentView(R.layout.account_list);

        mAppState = (AlfredApp) this.getApplication();

        diag = new ProgressDialog(this);
        diag.setTitle("Connecting to Google+");
        diag.setMessage("Authenticating...");

        // Handle cancel event.
        diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Load any intent.
        Intent i = getIntent();
        if (i != null && i.hasExtra("callback")) {
            callback = (Intent) i.getExtras().get("callback");
        }

        // List the Google accounts on the device.
        GoogleAccountManager mAccountManager = new GoogleAccountManager(getApplicationContext());
        // Re-listed on every resume, so accounts added while this screen was paused appear.
        Account[] accounts = mAccountManager.getAccounts();
        setListAdapter( new AccountListAdapter(this, R.layout.account_list_item, accounts) );

    }

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {

        // On success, getAuthToken will invoke "run"
        chosenAccount = (Account) this.getListView().getItemAtPosition(pos);
        diag.show();
        this.getAuthToken();

    }

    private void getAuthToken() {
        if (chosenAccount != null) {
            AccountManager am = AccountManager.get(this);
            // notifyAuthFailure is true and no handler is given, so AccountManager calls run on
            // the main thread.
            am.getAuthToken(chosenAccount,
                    "View your Google+ id\n" +
                    "View your Public Google+ data",
                    true, this, null);
        }
    }

    @Override
    public void run(AccountManagerFuture<Bundle> result) {

        Log.d(TAG, "Running result from Account Manager");

        try {

            final Bundle bundle = result.getResult();
            // A KEY_INTENT means access must be granted first. Once hasRunPermission is set, such
            // a bundle falls to the else branch, where the missing token yields false.
            if (bundle.getParcelable(AccountManager.KEY_INTENT) != null && ! hasRunPermission) {

                // Permissions not set, show dialog by invoking intent.
                Log.d(TAG, "Running Permissions Intent");
                hasRunPermission = true;
                Intent i = bundle.getParcelable(AccountManager.KEY_INTENT);
                startActivityForResult(i, 999);
            }
            else {
                AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        // Declared outside the try so the 401 handler below can invalidate the
                        // same token.
                        String authToken = null;

                        try {

                            // Use the token to fetch the Google+ profile.
                            String acctName = bundle.getString(AccountManager.KEY_ACCOUNT_NAME);
                            authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                            // A missing account name or token skips the network calls and ends
                            // with false, i.e. RESULT_CANCELED.
                            if (acctName != null && authToken != null) {

                                // Plus
                                Plus plus =  new PlusWrap(authToken).get();
                                Person p = plus.people().get("me").execute();
                                Log.d(TAG, "ALL: " + p.toPrettyString());
                                Log.d(TAG, "ID: " + p.getId());
                                Log.d(TAG, "Name: " + p.getDisplayName());
                                Log.d(TAG, "Image: " + p.getImage().getUrl());

                                // Alfred
                                String json = HTTPGet.editUserGoogleInfo(
                                    mAppState.getLastKnownLocation(),
                                    p.getId(),
                                    URLEncoder.encode(authToken, "UTF-8"),
                                    acctName,
                                    p.getDisplayName(),
                                    URLEncoder.encode(p.getImage().getUrl(), "UTF-8")
                                );
                                AlfredUtils.doUserAuth(mAppState, AlfredUtils.convertJSONToObject(json, UserAuthResponse.class));
                                return true;
                            }
                            else {
                                Log.e(TAG, "AccountManager was unable to obtain an authToken.");
                                Log.d(TAG, "User Auth complete");
                            }
                        }
                        catch(GoogleJsonResponseException ge) {
                            ge.printStackTrace();
                            Log.e(TAG, ge.getMessage(), ge);
                            // Only a first 401 with a known token invalidates the cached token and
                            // returns null. A second 401, or any other error, returns false.
                            if (authToken != null && ! hasFailedOnce && ge.getResponse().getStatusCode() == 401) {

                                Log.d(TAG, "Invalidating token");
                                hasFailedOnce = true;
                                AccountManager.get(AccountListActivity.this).invalidateAuthToken(chosenAccount.type, authToken);
                                return null;

                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.getMessage(), e);
                        }

                        return false;

                    }

                    @Override
                    protected void onPostExecute(Boolean result) {
                        super.onPostExecute(result);
                        // null means retry: the dialog stays up and a new token is requested. true
                        // gives result 1 and false gives RESULT_CANCELED, and both close the
                        // screen.
                        if (result != null) {
                            Log.d(TAG, "Returning a result");
                            if (result == true)
                                setResult(1);
                            else
                                setResult(RESULT_CANCELED);
                            diag.dismiss();
                            AccountListActivity.this.finish();
                        }
                        else {

                            Log.d(TAG, "Assuming token is invalidated, forcing reauth");
                            AccountListActivity.this.getAuthToken();
                        }
                    }
                };

                task.execute();

            }

        }
        catch (Exception e) {
            // getResult failing (for example, the account request was refused) cancels the dialog,
            // whose listener finishes with RESULT_CANCELED.
            diag.cancel();
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        Log.d(TAG, "onActivityResult:\trequestCode=" + requestCode + "\tresultCode=" + resultCode + "\tdata=" + data);
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is ignored. Example: if the user denies access, the next bundle again carries
        // KEY_INTENT, but hasRunPermission is true, so the task sees no token and finishes
        // cancelled.
        if (requestCode == 999) {
            Log.d(TAG, "Getting Auth Again");
            getAuthToken();
        }
    }

    /**
     * Renders each account as its name in an account_list_item row.
     */
    private static class AccountListAdapter extends ArrayAdapter<Account> {

        private final Account[] accounts;

        public AccountListAdapter(Context context, int resource, Account[] _accounts) {
            super(context, resource, _accounts);
            this.accounts = _accounts;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            // Inflates only when there is no recycled row to reuse.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.account_list_item, null);
            }
            // accounts is the same array handed to super, so position matches getItemAtPosition in
            // onListItemClick.
            Account account = accounts[position];
            if (account != null) {
                TextView tt = (TextView) v.findViewById(R.id.account_name);
                if (tt != null)
                    tt.setText(account.name);
            }
            return v;

        }
    }
}
