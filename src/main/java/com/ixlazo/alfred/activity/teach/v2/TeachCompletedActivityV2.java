/*
 * Shows the result of a finished teach session and offers the next steps. All figures come from
 * the static mTeachCompleteResponse. onCreate writes its total_progress into the callout, the
 * percent label, the progress bar and the info text. The buttons then route the user: teach more
 * opens TeachInitActivityV2 and closes this screen, done goes to DashboardActivity, and share
 * sends a plain-text message through a chooser. onStart opens an analytics session and plays the
 * entry animation, and onStop closes the session.
 */
package com.ixlazo.alfred.activity.teach.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.comms.data.impl.TeachCompleteResponse;
import com.ixlazo.alfred.utils.AlfredUtils;

public class TeachCompletedActivityV2 extends Activity
{
	/**
	 * Must be set by the caller before this activity starts. onCreate and the share handler read
	 * total_progress from it with no null check, so it must stay set while the screen is up.
	 */
	public static TeachCompleteResponse mTeachCompleteResponse;
	public AnimatedAlfredImageView alfred;
	
	// ====================================================================================================
	// Lifecycle Methods
	// ====================================================================================================
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.teach_complete );
		// Kept in a field because onStart plays its entry animation after onCreate has run.
		alfred = AnimatedAlfredImageView.get( this );
		
		TextView callouttext = ( TextView ) findViewById( R.id.callouttext );
		callouttext.setText( "Thanks for teaching me! I am " + mTeachCompleteResponse.total_progress + "% smarter." );
		
		TextView progresstext = ( TextView ) findViewById( R.id.teach_overall_progress_text );
		progresstext.setText( new StringBuilder( String.valueOf( mTeachCompleteResponse.total_progress ) ).append( "%" ).toString() );
		
		ProgressBar progress = ( ProgressBar ) findViewById( R.id.teach_overall_progress );
		// The same total_progress number drives the bar, the label and the callout, so 42 gives a
		// bar at 42 and the text "42%".
		progress.setProgress( mTeachCompleteResponse.total_progress );
		
		TextView info = ( TextView ) findViewById( R.id.teach_complete_info );
		// Edits the layout's own text in place: every "XX%" becomes the progress with a percent
		// sign, so 42 turns "XX% smarter" into "42% smarter". Text without the placeholder is left
		// unchanged.
		info.setText( info.getText().toString().replace( "XX%", new StringBuilder( String.valueOf( mTeachCompleteResponse.total_progress ) ).append( "%" ).toString() ) );
		
		Button teachMore = ( Button ) findViewById( R.id.teach_more );
		teachMore.setTypeface( AlfredUtils.FONT_CHUNK );
		teachMore.setOnClickListener( new OnClickListener()
		{
			
			public void onClick( View v )
			{
				FlurryAgent.logEvent( "teachcomplete_tap_teachmore" );
				startActivity( new Intent( TeachCompletedActivityV2.this, TeachInitActivityV2.class ) );
				// Closed after starting the new teach flow, so Back does not return to this result
				// screen.
				finish();
			}			
		});
		
		Button done = ( Button ) findViewById( R.id.teach_done );
		done.setTypeface( AlfredUtils.FONT_CHUNK );
		done.setOnClickListener( new OnClickListener()
		{
			
			public void onClick( View v )
			{
				FlurryAgent.logEvent( "teachcomplete_tap_done" );
				// Logs the done event, then goHomeOrSettings logs its own dashboard event, so one
				// tap records two events.
				goHomeOrSettings( v );
			}			
		});
		
		Button share = (Button) findViewById( R.id.share );
		share.setTypeface( AlfredUtils.FONT_CHUNK );
		share.setOnClickListener( new OnClickListener()
		{
			
			public void onClick( View arg0 )
			{
				FlurryAgent.logEvent( "teachcomplete_tap_share" );
				Intent share = new Intent( Intent.ACTION_SEND );
				share.setType( "text/plain" );
				String shareBody = "Alfred is now " + mTeachCompleteResponse.total_progress + "% smarter!\n" +
						"Check Alfred out at http://www.assistant-app.example/android";
				// The same text goes in as both subject and body, so apps that read only one of
				// them still get the message.
				share.putExtra( Intent.EXTRA_SUBJECT, shareBody);
				share.putExtra( Intent.EXTRA_TEXT, shareBody);

				startActivity( Intent.createChooser(share, "Share via"));				
			}			
		});	
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		// Paired with onEndSession in onStop, so each visible period of the screen counts as one
		// session.
		FlurryAgent.onStartSession( this, AlfredApp.FLURRY_API_KEY );
		alfred.enter();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		FlurryAgent.onEndSession( this );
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
		FlurryAgent.logEvent( "teachcomplete_tap_dashboard" );
		Intent intent = new Intent( this, DashboardActivity.class );
		startActivity( intent );
		// Finishing leaves the dashboard on top in place of this screen.
		finish();
	}

	public void goGroup( View view )
	{
		// Only shows a short toast; no navigation happens.
		Toast.makeText( this, "Groups Clicked.", Toast.LENGTH_SHORT ).show();
	}

	public void goSearch( View view )
	{
		FlurryAgent.logEvent( "teachcomplete_tap_search" );
		Intent intent = new Intent( this, SearchActivity.class );
		// Unlike goHomeOrSettings, this screen is not finished, so Back returns here from search.
		startActivity( intent );
	}

	public void goFeedback( View view )
	{
		FlurryAgent.logEvent( "teachcomplete_tap_feedback" );
		AlfredUtils.goFeedback( this );
	}
}
