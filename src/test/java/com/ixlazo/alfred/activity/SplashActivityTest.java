/*
 * Launches the app fresh and checks the splash screen's privacy dialog. Accepting it stores the
 * acceptance, signs in and shows the first teach screen, and a relaunch keeps the same uid with no
 * dialog. Declining ends the app with a toast. Accepting while the base URL cannot be reached
 * shows a retry prompt, which goes on once the URL is restored.
 */
package com.ixlazo.alfred.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.activity.teach.v2.FirstTeach;
import com.ixlazo.alfred.activity.view.impl.PrivacyDialog;
import com.ixlazo.alfred.utils.AlfredUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/**
 * The first run's privacy policy and the sign-in with the server.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void acceptedPolicySignsInANewUserOnceAndIsNotAskedAgain() {
		phone.launch();
		// turned while it asks: the splash made anew is the one that listens for a location failure
		phone.rotate();
		// After the rotation, exactly one registered receiver may listen for the location-failure
		// action, so the two splash instances together leave a single listener.
		int listening = 0;
		for (ShadowApplication.Wrapper receiver : shadowOf(phone.app).getRegisteredReceivers()) {
			listening += receiver.getIntentFilter().hasAction(AlfredUtils.LOCATION_FAILURE) ? 1 : 0;
		}
		assertEquals(1, listening);
		assertTrue(phone.dialog() instanceof PrivacyDialog);
		phone.answer("privacy_yes");
		// a device's first sign-in is a new user's, who is offered to teach
		phone.top(FirstTeach.class);
		assertTrue(phone.app.getSharedPreferences(AlfredApp.SHARED_PREFERENCES_FILENAME, Context.MODE_PRIVATE).getBoolean("privacyAccepted", false));
		// The uid set by the first sign-in is kept so that, after the relaunch, its equality shows
		// the relaunch left that sign-in in place.
		String uid = AlfredApp.uid;
		phone.tap("teach_skip").top(DashboardActivity.class);

		// the offer comes only once
		phone.relaunch();
		assertNull(phone.dialog());
		phone.top(DashboardActivity.class);
		assertEquals(uid, AlfredApp.uid);
	}

	@Test
	public void declinedPolicyEndsTheApp() {
		phone.launch().answer("privacy_no");
		assertEquals("Alfred Application requires you accept our privacy policy, sorry.", ShadowToast.getTextOfLatestToast());
		assertNull(phone.top());
	}

	@Test
	public void unreachableServerOffersARetryThatGoesOnOnceItIsUp() {
		phone.launch();
		// BASE_URL is changed after launch but before accepting, so the sign-in request fails. The
		// splash must stay unfinished while it asks to retry, and button1 then retries against the
		// restored URL.
		AlfredApp.BASE_URL = "http://localhost:9";
		phone.answer("privacy_yes");
		assertTrue(phone.shows("I seem to be having trouble access the internet, would you like to retry?"));
		assertFalse(phone.top().isFinishing());

		AlfredApp.BASE_URL = "http://localhost";
		phone.answer("button1");
		phone.top(FirstTeach.class);
	}
}
