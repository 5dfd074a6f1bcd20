/*
 * Opens the settings from the home screen's menu and checks each entry. Manual location entry
 * stays on top after leaving the app and coming back. The privacy and terms pages are sent out of
 * the app in that order. Erasing the user's data empties the server's list of likes.
 */
package com.ixlazo.alfred.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ListQueryResponse;
import com.ixlazo.alfred.utils.AlfredUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void setMyLocationOpensTheManualEntry() {
		phone.home().menu("generic_menu_settings").tap("Set my location").top(ManualLocationDialogActivity.class);
		assertTrue(phone.shows("Close"));
		// away to another app and back, with the location on: the entry asked for stays
		phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/"))).back();
		phone.top(ManualLocationDialogActivity.class);
		assertTrue(phone.shows("Close"));
	}

	@Test
	public void privacyPolicyAndTermsOpenTheirPages() {
		phone.home().menu("generic_menu_settings").tap("Privacy policy");
		// outside holds the intents sent out of the app in order, so index 0 is the privacy page
		// and index 1, tapped after back, is the terms page.
		assertEquals(Uri.parse("http://localhost/privacy.html"), phone.outside.get(0).getData());
		phone.back().tap("Terms of use");
		assertEquals(Intent.ACTION_VIEW, phone.outside.get(1).getAction());
		assertEquals(Uri.parse("http://localhost/terms.html"), phone.outside.get(1).getData());
	}

	@Test
	public void eraseMyDataErasesItOnTheServer() throws Exception {
		phone.home();
		// A like is cast directly through HTTPGet first, so there is something to erase; after the
		// erase, the server's like query must return no businesses.
		HTTPGet.vote(Phone.location(), "p01", AlfredUtils.LIKE);
		phone.menu("generic_menu_settings").tap("Advanced").tap("Erase my data");
		assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
		ListQueryResponse likes = AlfredUtils.convertJSONToObject(HTTPGet.likeQuery(Phone.location()), ListQueryResponse.class);
		assertTrue(likes.businesses.isEmpty());
	}
}
