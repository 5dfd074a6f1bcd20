/*
 * Shows a list of suggestion channels fetched from the server for the last known location,
 * alongside the inherited quick-picks gallery. onCreate installs the gallery layout and then
 * fetches the channel list in the background while an animated figure waits. On success the list
 * is filled and the view switcher moves to its next child. Tapping a channel stores it in a static
 * field and opens the suggestions screen with the tapped position. The other handlers send
 * buttons, hardware keys and menu items to search, feedback or back navigation, and log analytics
 * events.
 */
package com.ixlazo.alfred.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.ChannelListAdapter;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ChannelListResponse;
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.utils.AlfredUtils;

public class IdeasActivity extends CalloutGalleryBoundActivity
{
	private static final String	TAG	= IdeasActivity.class.getSimpleName();
	/**
	 * showNext is called once the channel adapter has been set.
	 */
	private ViewSwitcher		switcher;
	private ListView			lv;
	/**
	 * Null until a fetch succeeds. The item click handler indexes into its channels array.
	 */
	private ChannelListResponse	mChannelList;
	private AlfredApp	mAppState;

	private AnimatedAlfredImageView alfred;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come after super.onCreate and before any findViewById, because the parent's
		// override wires the gallery and binds the update service here.
		setContentView(R.layout.ideas);

		mAppState = (AlfredApp) getApplication();
		alfred = AnimatedAlfredImageView.get(this);

		switcher = (ViewSwitcher) findViewById(R.id.switcher);
		lv = (ListView) findViewById(R.id.ideas_list);
		// if the list was empty, fetch it from the server
		if (mChannelList != null && (mChannelList == null || (mChannelList.channels != null && mChannelList.channels.length != 0)))
		{
			lv.setAdapter(new ChannelListAdapter(this, R.layout.ideas_list_item, mChannelList.channels));
			switcher.showNext();
		}
		else
		{
			getChannelList();
		}
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes the same array the adapter was built from, so the stored
				// channel is the tapped row.
				Channel.mChannel = mChannelList.channels[position];
			    FlurryAgent.logEvent("ideas_tap_intent", AlfredUtils.createSingleMapFlurry("intent", Channel.mChannel.chname));
				startActivity(new Intent(IdeasActivity.this, SuggestionsTabActivity.class).putExtra("ideaChoice", position));
			}
		});
	}

	private void getChannelList()
	{
		// The hooks below run around the background fetch. onSuccess and onRetry are called from
		// AsyncServerComms, not from this class.
		new AsyncServerComms<Void, Void, ChannelListResponse>(IdeasActivity.this){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				alfred.waiting();
			}
			@Override
			protected ChannelListResponse doInBackground(Void... params) {
				// A failed request or JSON parse is printed and yields null instead of throwing.
				ChannelListResponse channels = null;
				try{
					String raw = HTTPGet.channelList(mAppState.getLastKnownLocation());
					channels = AlfredUtils.convertJSONToObject(raw, ChannelListResponse.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return channels;
			}

			@Override
			protected void onPostExecute(ChannelListResponse result) {
				// Stops the waiting animation before handing off to the base class, so it stops
				// whatever the outcome.
				alfred.stop();
				super.onPostExecute(result);
			}
			
			@Override
			public void onSuccess(ChannelListResponse result) {
                
		        mChannelList = result;
		        // A new adapter is set on each success, so after a retry only the latest list is
		        // shown.
		        lv.setAdapter(new ChannelListAdapter(IdeasActivity.this, R.layout.ideas_list_item, mChannelList.channels));
		        switcher.showNext();
			}
            
            @Override
            public void onRetry() {
                // Starts a whole new fetch, including the waiting animation.
                getChannelList();
            }
			
		}.execute();
	}
	
	@Override
	public void onBackPressed()
	{
		 // Result code 99 carries the gallery's selected position back to the caller.
		 setResult(AlfredUtils.RETURN_GALLERY_POSITION, (new Intent().putExtra("currentGalleryPosition", calloutGallery.getSelectedItemPosition())));

		super.onBackPressed();
	}

	// menu shenanigans
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.generic_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The shared handler acts on the item; the return value still comes from the base class.
		AlfredUtils.onOptionsItemSelected(this, item);
		return super.onOptionsItemSelected(item);
	}

	// onX methods
	@Override
	public void finish()
	{
		super.finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
        // The analytics session opened here is closed in onStop.
        FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
        alfred.enter();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	// Onclickmanagers

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
	    // The search key opens search and the menu key is only logged; the base class still
	    // handles every key afterwards.
	    if (keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            goSearch(null);
            FlurryAgent.logEvent("hardware_tap_find");
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            FlurryAgent.logEvent("hardware_tap_contextmenu");
        }
		return super.onKeyUp(keyCode, event);
	}

	public void goHomeOrSettings(View v)
	{
        // Acts like the back button, so the gallery position is still returned to the caller.
        onBackPressed();
        FlurryAgent.logEvent("ideas_btn_home");
	}

	public void goGroup(View v)
	{
		Toast.makeText(this, "Groups Clicked.", Toast.LENGTH_SHORT).show();
	}

	public void goSearch(View v)
	{
		// v is not read, which lets onKeyUp call this with null.
		startActivity(new Intent(this, SearchActivity.class));
        FlurryAgent.logEvent("ideas_btn_find");
	}

	public void goFeedback(View v)
	{
		AlfredUtils.goFeedback(this);
        FlurryAgent.logEvent("ideas_btn_feedback");
	}
}
