/*
 * Drives the home screen through its own Phone per test, closed after each. It checks paging of
 * the quick-pick gallery, a bind-only run of the quick-picks service, the screens opened by the
 * buttons, header and menu, and the contents of the feedback chooser. It also checks the rating
 * and sharing prompts that appear as launches add up.
 */
package com.ixlazo.alfred.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.teach.v2.TeachActivityV2;
import com.ixlazo.alfred.activity.view.impl.SlowGallery;
import com.ixlazo.alfred.service.QuickPicksUpdaterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The home screen: its quick picks, its buttons and header, the feedback e-mail, and the pop-ups
 * of every third launch.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	@Test
	public void quickPicksStepOnePerFlingAndLoadTheNextPage() {
		// The gallery starts with ten picks, and a single fling must move the selection to
		// position 1, one step and no further.
		SlowGallery gallery = (SlowGallery) phone.home().view("calloutgallery");
		assertEquals(10, gallery.getCount());
		phone.fling("calloutgallery", true);
		assertEquals(1, gallery.getSelectedItemPosition());

		// Selecting the last of the ten picks and letting pending work run loads the next page, so
		// the count grows from 10 to 20.
		gallery.setSelection(9);
		phone.settle();
		assertEquals(20, gallery.getCount());
	}

	@Test
	public void theQuickPicksServiceOnlyBoundEndsQuietly() {
		// The service is created, bound, unbound and destroyed without ever being started; the
		// test passes as long as none of these steps throws.
		Robolectric.buildService(QuickPicksUpdaterService.class).create().bind().unbind().destroy();
	}

	@Test
	public void buttonsHeaderAndMenuOpenTheirScreens() {
		phone.home().tap("dashboard_group_btn");
		assertEquals("Groups Clicked.", ShadowToast.getTextOfLatestToast());
		// back() returns the Phone, so each button is tapped on the screen that back() leaves. The
		// last assertion shows that screen is the home screen.
		phone.tap("dashboard_ideas_btn").top(IdeasActivity.class);
		phone.back().tap("dashboard_teach_btn").top(TeachActivityV2.class);
		phone.back().tap("dashboard_profile_btn").top(ProfileTabActivity.class);
		phone.back().tap("home_or_settings").top(SettingsActivity.class);
		phone.back().tap("find").top(SearchActivity.class);

		// the home screen stays under what its menu opens; another screen makes way for it
		phone.back().menu("generic_menu_ideas").menu("generic_menu_find").top(SearchActivity.class);
		phone.back().top(DashboardActivity.class);
	}

	@Test
	public void feedbackIsAnEmailWithTheDeviceAndAScreenshot() {
		phone.home().tap("feedback");
		// The last intent sent out of the app is a chooser that wraps the e-mail. Its body must
		// carry both ids the app holds, and its screenshot must come through the media provider as
		// a PNG.
		Intent chooser = phone.lastOutside();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@localhost", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("UID: " + AlfredApp.uid + "\nDID: " + AlfredApp.did));
		Uri screenshot = email.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("media", screenshot.getAuthority());
		assertEquals("image/png", email.getType());
	}

	@Test
	public void everyThirdLaunchAsksForARatingUntilRatedThenToShare() {
		// The launch made by home() and this relaunch show no dialog, and the next relaunch, the
		// third launch, asks for a rating. Since button1 rates, three more relaunches bring the
		// sixth launch, where the share prompt takes the rating prompt's place.
		phone.home().relaunch();
		assertNull(phone.dialog());
		phone.relaunch();
		assertTrue(phone.shows("Would you rate me in the Market?"));
		phone.answer("button1");
		assertEquals(Uri.parse("market://details?id=com.ixlazo.alfred"), phone.lastOutside().getData());

		phone.relaunch().relaunch().relaunch();
		assertTrue(phone.shows("Tell your friends about me!"));
		phone.answer("button1");
		assertEquals(Intent.ACTION_CHOOSER, phone.lastOutside().getAction());
		assertNotNull(((Intent) phone.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}
}
