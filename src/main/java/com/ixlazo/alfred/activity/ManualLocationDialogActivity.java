/*
 * Asks the user how to obtain a location, using only dialogs over this activity. Started with the
 * forceManualLocation extra, it goes straight to manual entry. Otherwise it offers the system
 * location settings or manual entry. After the user returns from settings, onResume either reopens
 * manual entry while location is still off, or requests a fresh fix and closes. Manual entry
 * autocompletes typed places and stores the chosen one as the app's static location. Cancelling
 * closes the activity and broadcasts a location failure unless manual entry was requested.
 */
package com.ixlazo.alfred.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.SuggestionListAdapter;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ManualLocationDialogActivity extends Activity
{
	private static final String	TAG		= ManualLocationDialogActivity.class.getSimpleName();
	/**
	 * Counts resumes up to one. The first onResume after onCreate is skipped, so only a later
	 * resume, such as the return from settings, checks the location state.
	 */
	private int					firstTry = 0;
	private AlfredApp			mAppState;
	/**
	 * True when the launching intent asked for manual entry. It suppresses the failure broadcast
	 * on cancel and changes the negative button label.
	 */
	private boolean forceManual = false;
	/** The dialog last shown; coming back to the activity while it is open leaves it as it is. */
	private AlertDialog openDiag;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG,"onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.static_location);
		mAppState = (AlfredApp) getApplication();
		Intent i = getIntent();
          // The assignment inside the condition records the extra for later use by the manual
          // dialog.
          if (i != null && (forceManual = i.hasExtra("forceManualLocation")))
		{ // manual location entry was requested explicitly
			this.createManualDiag().show();
		}
	     else
		{
			createSettingsDiag();
		}
		
	}

	private boolean checkFirst()
	{
		// True only before the first onResume has run.
		return firstTry < 1;
	}

	@Override
	protected void onPause()
	{
		Log.d(TAG,"onPause");
		
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG,"onResume");
		super.onResume();
		// Example: onCreate shows a dialog, and the first onResume raises firstTry from 0 to 1 and
		// stops. After the user comes back from settings, the next onResume finds firstTry at 1
		// and checks whether location is now enabled.
		if (checkFirst()) // we might be returning from Settings
		{
			firstTry++;
		}
		else if (openDiag != null && openDiag.isShowing())
		{
			// back over an open dialog, such as manual entry asked for: it stays the only one
		}
		else if(!mAppState.isHardwareLocationEnabled()){
				this.createManualDiag().show();
		} else {
			Toast.makeText(this, "Finding your location, please wait.", Toast.LENGTH_SHORT).show();
			// Asks the app for a new fix and closes at once; the toast tells the user the result
			// will come later.
			mAppState.getFreshLocation();
			finish();
		}
	}

	private void createSettingsDiag()
	{
		Log.d(TAG,"createSettingDiag");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("GPS and Network Location Disabled");
		builder.setMessage("Please enable GPS or Network location to use this application or set your location manually.");
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// Request code 0 is never read back; the return from settings is handled
						// in onResume instead.
						startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
						dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						// Both this button and the back key cancel the dialog, and the cancel
						// listener below then opens manual entry.
						dialog.cancel();
						break;
				}

			}
		};
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			
			@Override
			public void onCancel(DialogInterface arg0)
			{
				createManualDiag().show();
			}
		});
		builder.setPositiveButton("Edit Location Settings", onClick);
		builder.setNegativeButton("Set Location Manually", onClick);
		openDiag = builder.show();
	}
    
    public AlertDialog createManualDiag()
	{
    	Log.d(TAG,"createManualDiag");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("GPS and Network Location Disabled");
		// The inflater comes from the application object rather than from this activity.
		LayoutInflater inflater = (LayoutInflater) mAppState.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.manual_location_dialog, null);
        
        
        final AutoCompleteTextView manualText = (AutoCompleteTextView) mainView.findViewById(R.id.manual_location_text);
        
        
        final List<Suggestion> listOfSuggestions = new ArrayList<Suggestion>();
	
        // Suggestions of the NEAR type fill listOfSuggestions as text is typed. Rows whose subtext
        // is null or empty hide that line.
        final SuggestionListAdapter sla = new SuggestionListAdapter(this, R.layout.filter_search_activity_item, listOfSuggestions, Suggestion.TYPE.NEAR){
                
					@Override
					public void extraWork(View convertView,
							SuggestionListAdapter.ViewHolder holder, Suggestion suggestion) {
						
						if(suggestion.subtext == null || suggestion.subtext.length() == 0 ){
							holder.subtext.setVisibility(View.GONE);
						} else {
							holder.subtext.setVisibility(View.VISIBLE);
						}
					}
				
			};
			sla.getFilter().setLocation(new Location(0.0,0.0));
			manualText.setAdapter(sla);
			manualText.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
				{
					// position indexes the list the adapter fills, so the tapped suggestion and the
					// last known location build the stored static location. The activity then
					// closes without a failure broadcast.
					mAppState.setStaticLocation(new Location(listOfSuggestions.get(position), mAppState.getLastKnownLocation()));
					openDiag.dismiss();
					finish();
					
				}
			});
			
			manualText.addTextChangedListener(new TextWatcher()
			{
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
						// Each change is passed to the filter's timedFilter, which produces the
						// suggestions.
						sla.getFilter().timedFilter(s);
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
				}
			});
        
		builder.setView(mainView);
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						// Picking a suggestion is the only way a location gets set; this case just
						// points the user there.
						Toast.makeText(ManualLocationDialogActivity.this, "Please type a location and select a result from the drop down.", Toast.LENGTH_LONG).show();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
						dialog.cancel();
						break;
				}

			}
		};
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{ 
				// only report a location failure when manual entry was not requested explicitly
				if(!forceManual){
					sendBroadcast(new Intent(AlfredUtils.LOCATION_FAILURE));
				}
				finish();
			}
		});
		// Shows Exit when manual entry was not requested and Close when it was. Both cancel the
		// dialog, which finishes the activity.
		if (!forceManual)
		{
		builder.setNegativeButton("Exit", onClick);
		} else {
			builder.setNegativeButton("Close", onClick);
		}
		// Returned without being shown; callers call show() themselves.
		return openDiag = builder.create();
	}

	// onX methods
	
	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
