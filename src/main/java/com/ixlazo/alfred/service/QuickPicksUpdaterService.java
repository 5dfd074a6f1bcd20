/*
 * A started and bindable service that fetches channel results for the app's last known location in
 * the background and broadcasts when they arrive. A start fetches the first page and launches a
 * loop that refetches it every five minutes. Later pages come through getMoreData with an offset
 * and are appended to allData. The isGettingData flag keeps requests from overlapping, and
 * unbinding or destroying cancels the loop.
 */
package com.ixlazo.alfred.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.comms.AsyncServerComms;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.QueryConstants;
import com.ixlazo.alfred.comms.data.impl.ChannelCreateResponse;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

public class QuickPicksUpdaterService extends Service {

	private static final String TAG = QuickPicksUpdaterService.class
			.getSimpleName();
	/**
	 * Static so other classes can check whether a start happened without binding; set on start,
	 * cleared in onDestroy.
	 */
	public static boolean isRunning = false;

	public ChannelCreateResponse allData;
	public ChannelCreateResponse newData;
	private IBinder mBinder = new LocalBinder<QuickPicksUpdaterService>(this);
	private AsyncTask<Void, Void, Void> repeatTask;
	private boolean isGettingData=false;

	private AlfredApp mAppState;
	/**
	 * 1000 * 60 * 5 = 300000 ms, five minutes between refreshes.
	 */
	private final static long DELAY_PERIOD = 1000 * 60 * 5;

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate");
		super.onCreate();
		mAppState = (AlfredApp) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		isRunning  = true;
		checkRepeat();
		getMoreData(0);
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * Communication Section
	 */

	public boolean getMoreData(int start) {
		// Both branches end with the flag true, so the result is always true, whether this call
		// started a request or one was already running.
		if (!isGettingData) {
			isGettingData = true;
			createTask(start);
		}
		return isGettingData;
	}

	private AsyncTask<Void, Void, ChannelCreateResponse> createTask(
			final int start) {
		return new AsyncServerComms<Void, Void, ChannelCreateResponse>(this,
				false) {

		

			@Override
			protected ChannelCreateResponse doInBackground(Void... arg0) {
				try {
					// Without a known location, or on any exception, the task yields null.
					if (mAppState.getLastKnownLocation() != null) {
						String resultString = HTTPGet
								.channelCreate(
										mAppState.getLastKnownLocation(),
										"s1x0000009"
												+ QueryConstants
														.formed(
																"action_source",
																"app"),
										start);
						return AlfredUtils
								.convertJSONToObject(resultString,
										ChannelCreateResponse.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(ChannelCreateResponse result) {
				// Cleared before super runs, so if the superclass's handling marks it again, as
				// onRetry does, that mark is not overwritten.
				isGettingData = false;
				super.onPostExecute(result);
			}

			@Override
			public void onSuccess(ChannelCreateResponse result) {
				String broadcastName;
				// Start 0 replaces everything; any other start appends, so it needs an earlier
				// start-0 result in allData. For example, 20 businesses loaded, then a page of 20
				// at start 20, leaves 40 in allData and those 20 in newData.
				if (start == 0) {
					allData = result;
					newData = null;
					broadcastName = "QuickPicksNewData";
				} else {
					allData.businesses.addAll(result.businesses);
					newData = result;
					broadcastName = "QuickPicksMoreData";
				}
				Log.d(TAG, "Broadcasting: " + broadcastName);
				sendBroadcast(new Intent(broadcastName));

			}

			@Override
			public void onRetry() {
				// Retries the same start after 30 seconds; until then the data counts as being
				// fetched, so no other request starts alongside the retry.
				isGettingData = true;
				new Handler().postDelayed(new Runnable() {
		
					@Override
					public void run() {
						Log.d(TAG, "Retrying QuickPicks");
						createTask(start);
						
					}
				}, 30000);
			
			}
		}.execute();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void checkRepeat() {
		// nothing to run ,no listening actioned, register and start running
		if (repeatTask == null || repeatTask.isCancelled()) {
			repeatTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... arg0) {
					while (true) {
						try {
							Thread.sleep(DELAY_PERIOD);
						} catch (InterruptedException e) {
							e.printStackTrace();
							break;
						}
						publishProgress();
					}
					return null;
				}

				@Override
				protected void onProgressUpdate(Void... values) {
					super.onProgressUpdate(values);
					Log.d(TAG, "Updating data on given period: " + DELAY_PERIOD);
					// Runs on the main thread each period and reloads from offset 0, replacing
					// allData; skipped if a request is already in flight.
					getMoreData(0);
				}
			}.execute();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// cancel repeat, if a start ever began it
		if (repeatTask != null)
			repeatTask.cancel(true);
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		// restarts repeat task
		checkRepeat();
		super.onRebind(intent);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		if (repeatTask != null)
			repeatTask.cancel(true);
		isRunning = false;
		super.onDestroy();
	}

}
