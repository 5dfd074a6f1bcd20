/*
 * Plain stand-in for the Flurry analytics service, which can't be had here in the form the app
 * calls. It sends nothing anywhere; it only writes the sessions and events to the log.
 */
package com.flurry.android;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.d(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.d(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.d(TAG, "event: " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.d(TAG, "event: " + eventId + " " + parameters);
	}

	public static void setReportLocation(boolean reportLocation) {
	}

	public static void setUserId(String userId) {
		Log.d(TAG, "user: " + userId);
	}
}
