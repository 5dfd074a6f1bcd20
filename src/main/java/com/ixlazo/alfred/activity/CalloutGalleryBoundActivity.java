/*
 * Gives subclasses a horizontal gallery of businesses filled from a bound background updater
 * service. When a subclass calls setContentView with a layout that holds the gallery and its
 * loading wrapper, this class wires the views, builds an endless adapter and binds the service.
 * onCreate registers a receiver for the service's two broadcasts. Once the service connects, and
 * on each broadcast, updateData copies the cached businesses into the adapter and shows the
 * gallery in place of the loading view. Subclasses must call setContentView after super.onCreate,
 * because onPause, onResume and onDestroy assume the gallery and the binding exist.
 */
package com.ixlazo.alfred.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.adapter.BusinessListAdapter;
import com.ixlazo.alfred.activity.adapter.impl.EndlessBusinessGalleryAdapter;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.view.impl.SlowGallery;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.extendedgallery.AdapterView_234;
import com.ixlazo.alfred.service.LocalBinder;
import com.ixlazo.alfred.service.QuickPicksUpdaterService;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.CalloutUtils;
import com.ixlazo.alfred.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Boilerplate for anything that needs to list data on the QuickPicksGallery. Expects
 * title/category/etc. data to be populated but can be overridden to add extra behavior.
 * 
 */
public abstract class CalloutGalleryBoundActivity extends Activity
{
	private static final String TAG = CalloutGalleryBoundActivity.class.getSimpleName();
	/**
	 * Created in setContentView. It is protected so subclasses can read its selection, as
	 * IdeasActivity does when back is pressed.
	 */
	protected SlowGallery			calloutGallery;
	/**
	 * Wrapper shown until the first non-empty data arrives; updateData then hides it.
	 */
	private RelativeLayout			loadingTextLL;

	private EndlessBusinessGalleryAdapter	adapter;

	/**
	 * Set only in onServiceConnected and null before that, so updateData and getMore do nothing
	 * until the service is bound.
	 */
	QuickPicksUpdaterService		mService;

	/**
	 * Maps the two broadcast actions to the two update modes: new data replaces what the gallery
	 * shows, and more data appends the service's latest batch.
	 */
	private BroadcastReceiver		galleryReciever	= new BroadcastReceiver()
														{
															@Override
															public void onReceive(Context context, Intent intent)
															{
																Log.d(TAG, "onRecieve");
																Log.d(TAG, "Action: " + intent.getAction());
																if (intent.getAction().equals("QuickPicksNewData"))
																{
																	updateData(true);
																}
																else if (intent.getAction().equals("QuickPicksMoreData"))
																{
																	updateData(false);
																}
															}
														};

	private ServiceConnection		mConnection		= new ServiceConnection()
													{

														@Override
														public void onServiceDisconnected(ComponentName name)
														{

														}

														@Override
														public void onServiceConnected(ComponentName name, IBinder service)
														{
															Log.d(TAG, "onServiceConnected");
															// This cast relies on the service handing back a
															// LocalBinder from its bind call.
															mService = (QuickPicksUpdaterService) ((LocalBinder) service).getService();
															// When the service connects, make sure the data gets updated.
															if (!QuickPicksUpdaterService.isRunning)
															{
																// This service updates the data in the background and
																// makes the QuickPicksGallery aware it needs to pull
																// new data from this service's cached data.
																startService(new Intent(CalloutGalleryBoundActivity.this, QuickPicksUpdaterService.class));
															}
															// Update the data with the current cached data
															updateData(true);
														}
													};

	/**
	 * Fills the gallery from the service's cached data; clears it first or appends only the newest data.
	 */
	private synchronized void updateData(boolean clear)
	{
		// If any link in this chain is missing, the views are left as they are, so the loading
		// wrapper stays up until the service holds a non-empty list.
		if (mService == null || mService.allData == null || mService.allData.businesses == null
				|| mService.allData.businesses.isEmpty())
		{
			Log.d(TAG, "Service or data was null");
		}
		else
		{
			Log.d(TAG, "Adding Businessnes!");
			List<Business> businesses = mService.allData.businesses;
			// Example: with 20 cached businesses and clear true, the adapter is emptied and
			// refilled with those 20. With clear false, only the businesses in newData are
			// appended after the items already shown.
			if (clear)
			{
				adapter.clear();
			}
			else
			{
				businesses = mService.newData.businesses;
			}
			for (Business business : businesses)
			{
				adapter.add(business);
			}
			// Redraws the gallery once for the whole batch, then reveals it in place of the
			// loading wrapper.
			adapter.notifyDataSetChanged();
			calloutGallery.setVisibility(View.VISIBLE);
			loadingTextLL.setVisibility(View.GONE);
		}
	}

	/**
	 * Any subclass layout passed here must contain callouttextwrapper and calloutgallery; without
	 * them the casts or calls below fail on a null view.
	 */
	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		loadingTextLL = (RelativeLayout) findViewById(R.id.callouttextwrapper);
		calloutGallery = (SlowGallery) findViewById(R.id.calloutgallery);
		calloutGallery.setCallbackDuringFling(false);

		// Every cell is sized to the speech-bubble nine-patch's intrinsic size, and the loading
		// wrapper is made 20 pixels taller. For example, a 120-pixel bubble gives a 140-pixel
		// wrapper.
		NinePatchDrawable speechBubble = ((NinePatchDrawable) getResources().getDrawable(R.drawable.speechbubble_narrow));
		final int galleryHeight = speechBubble.getIntrinsicHeight();
		final int galleryWidth = speechBubble.getIntrinsicWidth();
		loadingTextLL.getLayoutParams().height = galleryHeight + 20;
		List<Business> businesses = new ArrayList<Business>();

		// Starts empty; only updateData adds items.
		adapter = new EndlessBusinessGalleryAdapter(this, R.layout.callout_businesstable, businesses)
		{

			@Override
			public void extraWork(View convertView, BusinessListAdapter.ViewHolder holder, Business object)
			{
				// Forces each cell's content to the bubble's exact width and height and centres it
				// horizontally. This needs the content's parent to be a RelativeLayout.
				LinearLayout ll = ((LinearLayout) convertView.findViewById(R.id.callout_gallery_content));
				RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) ll.getLayoutParams());
				params.height = galleryHeight;
				params.width = galleryWidth;
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);

				ll.setLayoutParams(params);
			}

			@Override
			public void getMore()
			{
				// When this is at the end of the scroll, call the services "getMoreData"
				if (mService != null)
				{
					// Passes how many items the gallery holds now. With no bound service the
					// request is dropped.
					mService.getMoreData(calloutGallery.getCount());
				}
			}

			@Override
			public int getScoreId(int scored)
			{
				return AlfredUtils.convertScoreCallout(scored);
			}

		};
		calloutGallery.setAdapter(adapter);

		calloutGallery.setOnItemClickListener(new AdapterView_234.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView_234<?> parent, View view, int position, long id)
			{
				// The chosen business is passed to the detail screen only through this static
				// field; the intent carries no extras.
				Business.mBusiness = adapter.getItem(position);
				startActivity(new Intent(CalloutGalleryBoundActivity.this, BusinessTabActivity.class));
				FlurryAgent.logEvent("quickpicksgallery_tap_place");
			}
		});

		// BIND_AUTO_CREATE creates the service if needed. onServiceConnected then also starts it
		// and loads its cached data.
		if (bindService(new Intent(this, QuickPicksUpdaterService.class), mConnection, Context.BIND_AUTO_CREATE))
		{
			Log.d(TAG, "Bound to service");
		}
		else
		{
			Log.d(TAG, "Not Bound");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		registerReceiver(galleryReciever, new IntentFilter("QuickPicksNewData"));
		registerReceiver(galleryReciever, new IntentFilter("QuickPicksMoreData"));
	}

	@Override
	protected void onPause()
	{
		// Stores the selection in a static shared by every gallery screen, so whichever screen
		// resumes next restores the same position.
		CalloutUtils.current = this.calloutGallery.getSelectedItemPosition();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		calloutGallery.setSelection(CalloutUtils.current);
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		// Pairs with the bind in setContentView and the register in onCreate. If either never ran,
		// these calls throw IllegalArgumentException.
		unbindService(mConnection);
		unregisterReceiver(galleryReciever);
		super.onDestroy();
	}
}
