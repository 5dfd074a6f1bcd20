/*
 * Feeds AsyncServerComms a fixed answer on each run and records which of its two callbacks fired,
 * in order, in calls. route builds a fresh activity and a GenericResponse with the given code and
 * message, or none for null. It then runs the task and settles a Phone before returning. A retry
 * is only recorded once the dialog's button1 is clicked.
 */
package com.ixlazo.alfred.comms;

import static org.junit.Assert.assertEquals;
import android.app.Activity;
import android.app.Dialog;

import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.data.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * How a server answer's result code is routed: 0 and codes not ending in 0 or 1 succeed, a last
 * digit of 0 toasts and succeeds, a last digit of 1 or no answer offers a retry.
 */
@RunWith(RobolectricTestRunner.class)
public class AsyncServerCommsTest {

	/**
	 * Shared by every route call within a test, so one assertion checks the order of all the
	 * callbacks.
	 */
	private final StringBuilder calls = new StringBuilder();

	private void route(Integer code) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GenericResponse response = null;
		if (code != null) {
			response = new GenericResponse();
			response.result = new Result();
			response.result.code = code;
			response.result.msg = "message " + code;
		}
		// Copied into a final local so the anonymous task can return it.
		final GenericResponse answer = response;
		new AsyncServerComms<Void, Void, GenericResponse>(activity) {
			@Override
			protected GenericResponse doInBackground(Void... params) {
				return answer;
			}

			@Override
			public void onSuccess(GenericResponse result) {
				calls.append("success;");
			}

			@Override
			public void onRetry() {
				calls.append("retry;");
			}
		}.execute();
		// The checks after each route call rely on the task and its callbacks having run by the
		// time route returns.
		new Phone().settle();
	}

	@Test
	public void okAndOtherDigitsSucceed() {
		route(0);
		route(5005);
		assertEquals("success;success;", calls.toString());
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void lastDigitZeroToastsThenSucceeds() {
		route(5030);
		assertEquals("success;", calls.toString());
		assertEquals("message 5030", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastDigitOneOrNoAnswerOffersRetry() {
		route(201);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("message 201", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// The retry callback fires on the dialog's positive button, not when the dialog shows;
		// route(null) then runs the no-answer path the same way.
		dialog.findViewById(android.R.id.button1).performClick();
		route(null);
		ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
		assertEquals("retry;retry;", calls.toString());
	}
}
