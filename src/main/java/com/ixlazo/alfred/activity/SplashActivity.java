/*
 * Shows a splash screen and, once the privacy terms are accepted, runs the app's startup steps on
 * a background task before moving to the next screen. The steps are: load a font, clear the image
 * cache if it is too large, authenticate the user and wait for a location. It then starts a
 * price-suggestion fetch and opens either a business screen for a view link or the dashboard. UI
 * work from the background thread is passed back as Runnables through publishProgress. A
 * location-failure broadcast sets a flag that ends the app on the next resume, and Stage labels
 * the task's outcome.
 */
package com.ixlazo.alfred.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.view.impl.MessageDialog;
import com.ixlazo.alfred.activity.view.impl.PrivacyDialog;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.QueryConstants;
import com.ixlazo.alfred.comms.data.impl.SuggestionResponse;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;
import com.ixlazo.alfred.utils.UIHelper;
import com.ixlazo.imageloading.util.ImageLoadingUtils;
import com.ixlazo.location.data.LocationResult;

import java.util.HashMap;
import java.util.Map;

public class SplashActivity extends Activity implements LocationResult<Location>
{
	/**
	 * Shared by the activity and the Stage constants as the log tag.
	 */
	static final String TAG = SplashActivity.class.getSimpleName();
	/**
	 * Set by onLocationChanged when a non-null location arrives; the startup wait loop reads the
	 * app's last known location through getLocationStatus instead.
	 */
	private boolean locationFound = false;
	private AlfredApp mAppState;

	/**
	 * Written by the receiver on the main thread and read in onResume; once true, the next resume
	 * finishes the activity and calls killApp.
	 */
	boolean locationFailed = false;
	/**
	 * Only records a LOCATION_FAILURE broadcast; acting on it is left to onResume.
	 */
	BroadcastReceiver reciever = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Log.d(TAG, "Recieved.");
			locationFailed = true;
		}
	};

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop, so the analytics session spans the time the activity
		// is started.
		FlurryAgent.onStartSession(this, AlfredApp.FLURRY_API_KEY);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		// Registered here and unregistered in finish(), so every path that leaves this activity
		// through finish() releases the receiver; onDestroy releases it when the system ends it.
		registerReceiver(reciever, new IntentFilter(AlfredUtils.LOCATION_FAILURE));

		// Must be assigned before getData runs, because the background task reads it for auth and
		// location.
		mAppState = (AlfredApp) getApplication();
		SharedPreferences prefs = getSharedPreferences(AlfredApp.SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE);
		// A missing flag reads as false, so a first launch shows the privacy dialog; here only its
		// positive button starts getData.
		boolean signedPrivacy = prefs.getBoolean("privacyAccepted", false);
		if (signedPrivacy)
		{
			Log.d(TAG, "Privacy Signed.");
			getData();
		}
		else
		{
			Log.d(TAG, "Privacy Not Signed");
			new PrivacyDialog(this)
			{
				@Override
				public void onPositiveClicked(DialogInterface dialog)
				{
					getData();
				}
			}.show();
		}

	}

	/**
	 * Each call, including a retry from the error dialog, runs every step again from the font load
	 * onward.
	 */
	private void getData()
		{
		new AsyncTask<Void, Runnable, Stage>()
		{
			// Written with the auth result on the background thread and read in onPostExecute to
			// tell the dashboard whether this is a new user; it stays false if auth throws.
			boolean isNewUser = false;
			@Override
			protected Stage doInBackground(Void... params)
			{
				Log.d(TAG, "Setting Up Fonts.");
				// Stored in a static field so other screens can use the font once loaded.
				AlfredUtils.FONT_CHUNK = Typeface.createFromAsset(getAssets(), "fonts/chunk.ttf");
				Log.d(TAG, "Done Setting Up Fonts.");
				publishProgress(new Runnable()
				{

					@Override
					public void run()
					{
						Log.d(TAG, "Checking Cache.");
						// AsyncTask must be created and executed on the UI thread, so nested tasks
						// are launched from Runnables that onProgressUpdate runs, not from
						// doInBackground itself.
						new AsyncTask<Void, Void, Void>()
						{
							@Override
							protected Void doInBackground(Void... params)
							{
								long cacheDirSize = ImageLoadingUtils.getCacheSize(SplashActivity.this);
								Log.d(TAG, "Cache Dir Size: " + cacheDirSize);
								// The threshold is 5 * 10^6 = 5,000,000 bytes; a cache of
								// 6,200,000 bytes is cleared, one of 4,900,000 is kept.
								if (cacheDirSize > 5 * Math.pow(10, 6))
								{
									Log.d(TAG, "Cache is too large, clearing");
									ImageLoadingUtils.clearCache(SplashActivity.this, 0);
								}
								Log.d(TAG, "Done Checking Cache.");
								return null;
							}
						}.execute();
					}
				});
				Log.d(TAG, "Sleeping.");
				try
				{
					// Fixed one-second pause before the progress indicator is made visible.
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
				Log.d(TAG, "Done Sleeping.");
				publishProgress(new Runnable()
				{
					@Override
					public void run()
					{
						findViewById(R.id.initialprogress).setVisibility(View.VISIBLE);
					}
				});
				Log.d(TAG, "Doing User Auth.");
				try
				{
					// Any exception ends the task with ERROR, which onPostExecute turns into the
					// retry dialog.
					isNewUser = AlfredUtils.doUserAuth(mAppState);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					return Stage.ERROR;
				}
				Log.d(TAG, "Done User Auth.");
				int count = 0;
				Log.d(TAG, "Checking Location.");
				// Poll every 500 ms; after 60 polls fall back to manual location
				while (getLocationStatus() == null)
				{
					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					count++;
					// After 10 polls (about 5 s plus loop time) a toast asks the user to wait; the
					// check uses == so it fires once.
					if (count == 10)
					{
						publishProgress(new Runnable()
						{
							@Override
							public void run()
							{
								Toast.makeText(
										SplashActivity.this,
										"Trying to find your location, please wait this may take a momment.",
										Toast.LENGTH_LONG).show();
							}
						});
					}
					// Using == means doManualLocation is called once; the loop then keeps polling
					// with no further limit until a location is present.
					if (count == 60)
						{
						mAppState.doManualLocation();
					}
				}
				Log.d(TAG, "Got Location.");
				// The price fetch starts only after a location exists, because the request uses
				// the last known location. SUCCESS is returned without waiting for it, so the next
				// screen may open before the price ids are stored.
				publishProgress(new Runnable()
				{
					@Override
					public void run()
					{
						new AsyncTask<Void, Void, Map<String, String>>()
						{
							@Override
							protected Map<String, String> doInBackground(Void... params)
							{
								Map<String, String> prices = new HashMap<String, String>();
								try
								{
									String json = HTTPGet.suggestions(
											mAppState.getLastKnownLocation(), Suggestion.TYPE.PRICE,
											QueryConstants.formed("action_source", "app"));
									SuggestionResponse response = AlfredUtils.convertJSONToObject(json,
											SuggestionResponse.class);
									// The index picks the price tier. With two suggestions the map
									// gets "$" and "$$". Suggestions past the fourth are ignored.
									for (int i = 0; i < response.suggestions.length; i++)
									{
										switch (i)
										{
										case 0:
											prices.put("$", response.suggestions[i].id);
											break;
										case 1:
											prices.put("$$", response.suggestions[i].id);
											break;
										case 2:
											prices.put("$$$", response.suggestions[i].id);
											break;
										case 3:
											prices.put("$$$$", response.suggestions[i].id);
											break;
										}
									}
									Log.d(TAG, prices.toString());
									return prices;
								}
								catch (Exception e)
								{
									// An exception before the loop leaves the map empty; one
									// inside it returns the tiers filled so far.
									e.printStackTrace();
								}
								return prices;
							}

							@Override
							protected void onPostExecute(Map<String, String> result)
							{
								super.onPostExecute(result);
								// Stored price ids are replaced only when at least one tier was
								// parsed, so a failed fetch keeps the earlier values.
								if (!result.isEmpty())
									AlfredUtils.setPriceIds(result);
							}
						}.execute();
					}
				});
				return Stage.SUCCESS;
			}
			@Override
			protected void onProgressUpdate(Runnable... values)
			{
				super.onProgressUpdate(values);
				// Each publishProgress call passes exactly one Runnable, so running values[0]
				// covers it.
				values[0].run();
			}
			@Override
			protected void onPostExecute(Stage result)
			{
				super.onPostExecute(result);
				// doInBackground returns only SUCCESS or ERROR; a null result just finishes.
				if( result != null )
					{
					Log.d(TAG, "Finishing Status: " + result);
					if (result.equals(Stage.SUCCESS))
					{
						Intent intent = getIntent();
						// A view link whose path is /biz/123 has segments [biz, 123], so size 2
						// passes and the business screen opens; /biz alone has one segment and
						// goes to the dashboard.
						if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())
								&& intent.getData().getPathSegments().size() > 1)
						{
							String path = intent.getData().getPath();
							// The business id is taken from the second path segment of the VIEW
							// intent's data URI; a link without one opens the dashboard.
							String bizId = intent.getData().getPathSegments().get(1);
							Log.d(TAG, "Going straight to business: " + path + "\t" + bizId);
							startActivity(new Intent(SplashActivity.this, BusinessTabActivity.class).putExtra(
									"businessChoiceId",
									intent.getData().getPathSegments().get(1)));
						}
						else
						{
							Log.d(TAG, "Going to Dashboard");
							startActivity(new Intent(SplashActivity.this, DashboardActivity.class).putExtra(
									"traceFrom", SplashActivity.class.getSimpleName()).putExtra("isNewUser", isNewUser));
						}
						// Finishing removes the splash from the back stack and, through the
						// override below, unregisters the receiver.
						finish();
					}
					else if (result.equals(Stage.ERROR))
					{
						// The positive button reruns the whole startup sequence; cancelling the
						// dialog finishes the activity instead.
						AlertDialog diag = new MessageDialog(SplashActivity.this,
								"I seem to be having trouble access the internet, would you like to retry?",
								R.drawable.button_retry_handler)
						{
							@Override
							public void onPositiveClicked(DialogInterface dialog)
							{
								getData();
							}
						};
						diag.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel(DialogInterface dialog)
							{
								finish();
							}
						});
						diag.show();
					}
					}
				else
					finish();
			}

		}.execute();
	}

	@Override
	protected void onResume()
	{
		Log.d(TAG, "onResume");
		super.onResume();
		// Checked here, not in the receiver, so the shutdown happens when the activity comes back
		// to the foreground.
		if (locationFailed)
		{
			finish();
			UIHelper.killApp(this);
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// Leaving the splash with back also calls killApp, not just closing this screen.
		UIHelper.killApp(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Polled from the background task's thread while the location loop waits.
	 */
	public synchronized Location getLocationStatus()
	{
		return mAppState.getLastKnownLocation();
	}

	public void onLocationChanged(Location location)
	{
		if (location != null)
			locationFound = true;
	}

	@Override
	public void finish()
	{
		super.finish();
		// finish must be reached only once per registration, since unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unregisterReceiver(reciever);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Destroyed without finish(), as on rotation: finish() has not unregistered the receiver.
		if (!isFinishing())
			unregisterReceiver(reciever);
	}

	/**
	 * Labels startup steps and outcomes; each constant overrides inform with that step's work and
	 * returns its own name from toString. getData returns only SUCCESS and ERROR.
	 */
	public static enum Stage
	{
		WAIT_START
		{
			@Override
			public void inform(SplashActivity context) throws Exception
			{
				Log.d(TAG, "Setting Up Fonts.");
				// Loads the same font into the same static field as the first step of getData.
				AlfredUtils.FONT_CHUNK = Typeface.createFromAsset(context.getAssets(), "fonts/chunk.ttf");
				Log.d(TAG, "Done Setting Up Fonts.");
			}

			public String toString()
			{
				return "WAIT_START";
			}
		},
		WAIT_END
		{
			@Override
			public void inform(SplashActivity context)
			{
				// Touches a view, so it has to be called on the main thread.
				context.findViewById(R.id.initialprogress).setVisibility(View.VISIBLE);
			}

			public String toString()
			{
				return "WAIT_END";
			}
		},
		USER_AUTH_START
		{
			@Override
			public void inform(SplashActivity context)
			{
			}

			public String toString()
			{
				return "USER_AUTH_START";
			}
		},
		USER_AUTH_END
		{
			@Override
			public void inform(SplashActivity context)
			{
			}

			public String toString()
			{
				return "USER_AUTH_END";
			}
		},
		LOCATION_START
		{
			@Override
			public void inform(SplashActivity context)
			{
			}

			public String toString()
			{
				return "LOCATION_START";
			}
		},
		LOCATION_END
		{
			@Override
			public void inform(SplashActivity context)
			{
			}

			public String toString()
			{
				return "LOCATION_END";
			}
		},
		EXTRA_START
		{
			@Override
			public void inform(SplashActivity context)
			{
				// Reads the application from the given activity and runs the same four-tier price
				// fetch as getData.
				final AlfredApp mAppState = ((AlfredApp) context.getApplication());
				new AsyncTask<Void, Void, Map<String, String>>()
				{
					@Override
					protected Map<String, String> doInBackground(Void... params)
					{
						Map<String, String> prices = new HashMap<String, String>();
						try
						{
							String json = HTTPGet.suggestions(mAppState.getLastKnownLocation(), Suggestion.TYPE.PRICE,
									QueryConstants.formed("action_source", "app"));
							SuggestionResponse response = AlfredUtils.convertJSONToObject(json,
									SuggestionResponse.class);
							for (int i = 0; i < response.suggestions.length; i++)
							{
								switch (i)
								{
								case 0:
									prices.put("$", response.suggestions[i].id);
									break;
								case 1:
									prices.put("$$", response.suggestions[i].id);
									break;
								case 2:
									prices.put("$$$", response.suggestions[i].id);
									break;
								case 3:
									prices.put("$$$$", response.suggestions[i].id);
									break;
								}
							}
							Log.d(TAG, prices.toString());
							return prices;
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						return prices;
					}

					@Override
					protected void onPostExecute(Map<String, String> result)
					{
						super.onPostExecute(result);
						if (!result.isEmpty())
							AlfredUtils.setPriceIds(result);
					}
				}.execute();
			}

			public String toString()
			{
				return "EXTRA_START";
			}
		},
		EXTRA_END
		{
			@Override
			public void inform(final SplashActivity context)
			{
				new AsyncTask<Void, Void, Void>()
				{
					@Override
					protected Void doInBackground(Void... params)
					{
						// Uses the same 5,000,000-byte threshold as the cache check in getData.
						long cacheDirSize = ImageLoadingUtils.getCacheSize(context);
						Log.d(TAG, "Cache Dir Size: " + cacheDirSize);
						if (cacheDirSize > 5 * Math.pow(10, 6))
						{
							Log.d(TAG, "Cache is too large, clearing");
							ImageLoadingUtils.clearCache(context, 0);
						}
						return null;
					}
				}.execute();
			}

			public String toString()
			{
				return "EXTRA_END";
			}
		},
		ERROR
		{
			@Override
			public void inform(final SplashActivity context)
			{
				// The positive button does nothing itself; the dismiss listener calls killApp
				// whenever the dialog is dismissed.
				MessageDialog diag = new MessageDialog(context,
						"I seem to be having trouble access the internet, would you like to retry?",
						R.drawable.button_retry_handler)
				{
					@Override
					public void onPositiveClicked(DialogInterface dialog)
					{

					}
				};
				diag.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						UIHelper.killApp(context);
					}
				});
				diag.show();
			}

			public String toString()
			{
				return "ERROR";
			}
		},
		SUCCESS
		{
			@Override
			public void inform(SplashActivity context)
			{
			}

			public String toString()
			{
				return "SUCCESS";
			}
		};

		/**
		 * Declared to throw Exception so WAIT_START can pass on font-loading failures; callers of
		 * inform must handle it.
		 */
		public abstract void inform(SplashActivity context) throws Exception;
	}
}
