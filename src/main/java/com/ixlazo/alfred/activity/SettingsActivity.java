/*
 * The settings: where the app takes the user's location from, the privacy policy and terms, and,
 * on the advanced screen, erasing what the server knows of the user.
 */
package com.ixlazo.alfred.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

public class SettingsActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener {

	private static final String TAG = SettingsActivity.class.getSimpleName();
	/**
	 * Extra of the intent that opens the advanced screen, in settings_screen.xml.
	 */
	public static final String ADVANCED = "advanced";

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra(ADVANCED)) {
			addPreferencesFromResource(R.xml.settings_screen_advanced);
			findPreference("erase_data").setOnPreferenceClickListener(this);
		} else {
			addPreferencesFromResource(R.xml.settings_screen);
		}
	}

	/**
	 * Erases the user's data on the server, then shows what the server said.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		FlurryAgent.logEvent("settings_tap_erase");
		final AlfredApp appState = (AlfredApp) getApplication();
		new AsyncTask<Void, Void, GenericResponse>() {
			@Override
			protected GenericResponse doInBackground(Void... params) {
				try {
					return AlfredUtils.convertJSONToObject(HTTPGet.eraseUser(appState.getLastKnownLocation()), GenericResponse.class);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(GenericResponse result) {
				String message = result == null ? "I seem to be having trouble access the internet, please try again." : result.result.msg;
				Toast.makeText(SettingsActivity.this, message, Toast.LENGTH_LONG).show();
			}
		}.execute();
		return true;
	}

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
}
