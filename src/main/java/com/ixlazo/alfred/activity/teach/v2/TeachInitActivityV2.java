/*
 * Loading screen that fetches the first teach question and hands it to TeachActivityV2. onCreate
 * shows a wait message and calls getInit, which runs the request off the main thread.
 * doInBackground parses the HTTPGet.teachInit reply into a TeachInitializeResponse. onSuccess
 * stores it in TeachActivityV2's static data field, starts that activity with teachFromInit set
 * and finishes this one, and onRetry simply calls getInit again. onStart plays the waiting
 * animation and opens an analytics session that onStop closes.
 */
package com.ixlazo.alfred.activity.teach.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.TeachInitializeResponse;
import com.ixlazo.alfred.utils.AlfredUtils;

public class TeachInitActivityV2 extends Activity
{
	AnimatedAlfredImageView alfred;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.teach_init );
		alfred = AnimatedAlfredImageView.get( this );
		
		TextView callouttext = ( TextView ) findViewById( R.id.callouttext );
		callouttext.setText( "Getting your first question, please wait..." );
		
		getInit();
	}

	private void getInit()
	{

		// A new task object is built on every call, including each retry from onRetry.
		new AsyncServerComms<Void, Void, TeachInitializeResponse>( this )
		{

			@Override
			protected TeachInitializeResponse doInBackground( Void... arg0 )
			{
				TeachInitializeResponse teachInitResponse = null;

				try
				{
					// Any failure, in the request or in the JSON conversion, is caught here and
					// leaves the result null.
					teachInitResponse = AlfredUtils.convertJSONToObject( HTTPGet.teachInit(), TeachInitializeResponse.class );
				}
				catch ( Exception e )
				{
					e.printStackTrace();
				}

				return teachInitResponse;
			}

			@Override
			public void onSuccess( TeachInitializeResponse teachInitResponse )
			{				
				// Stored before startActivity, so the data is already in place when
				// TeachActivityV2 is created.
				TeachActivityV2.data = teachInitResponse;

				startActivity( new Intent( TeachInitActivityV2.this, TeachActivityV2.class ).putExtra( "teachFromInit", true ) );
				// Finished so that Back from the question screen skips this loading screen.
				finish();
			}
			
			@Override
			public void onRetry()
			{
				getInit();
			}

		}.execute();

	}
	
	// ====================================================================================================
	// Options Menu
	// ====================================================================================================

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate( R.menu.generic_menu, menu );

		return super.onCreateOptionsMenu( menu );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		AlfredUtils.onOptionsItemSelected( this, item );

		return super.onOptionsItemSelected( item );
	}

	// ====================================================================================================
	// Button Handlers
	// ====================================================================================================
	
	public void goHomeOrSettings( View view )
	{
		FlurryAgent.logEvent( "teachinit_tap_dashboard" );
		Intent intent = new Intent( this, DashboardActivity.class );
		startActivity( intent );
		finish();
	}

	public void goGroup( View view )
	{
		Toast.makeText( this, "Groups Clicked.", Toast.LENGTH_SHORT ).show();
	}

	public void goSearch( View view )
	{
		FlurryAgent.logEvent( "teachinit_tap_search" );
		Intent intent = new Intent( this, SearchActivity.class );
		// Search opens on top, and this screen stays on the back stack.
		startActivity( intent );
	}

	public void goFeedback( View view )
	{
		FlurryAgent.logEvent( "teachinit_tap_feedback" );
		AlfredUtils.goFeedback( this );
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		FlurryAgent.onStartSession( this, AlfredApp.FLURRY_API_KEY );
		// Plays the waiting animation each time the screen becomes visible.
		alfred.waiting();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession( this );
	}
}
