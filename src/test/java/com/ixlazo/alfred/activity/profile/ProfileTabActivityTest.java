/*
 * Robolectric tests that drive the profile tab through a Phone held in a field, seeding what the
 * user did before with HTTPGet calls made after phone.home() and then opening the profile with
 * profile(). Each test asserts on the screens it reaches and then queries the server again, so a
 * removal is shown to reach the server and not only the list. The row and listed helpers read
 * whatever list is on screen at the moment they are called, so they only work once the tab or
 * activity holding that list is on top.
 */
package com.ixlazo.alfred.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import android.accounts.AccountManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.profile.tabs.BookmarksActivity;
import com.ixlazo.alfred.activity.profile.tabs.PlacesILikeActivity;
import com.ixlazo.alfred.activity.profile.tabs.ProfileActivity;
import com.ixlazo.alfred.activity.profile.tabs.RecentPlacesActivityV2;
import com.ixlazo.alfred.activity.profile.tabs.subtab.IntentBasedListActivity;
import com.ixlazo.alfred.activity.teach.v2.TeachActivityV2;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.TeachInitializeResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile: stats and Google+, recent places, bookmarks, and the places liked and disliked. What
 * the user did before (called, liked, bookmarked) is set up through the app's own server calls.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabActivityTest {

	/**
	 * JUnit 4 makes a new test object for each test method, so each test gets its own Phone.
	 */
	private final Phone phone = new Phone();

	/**
	 * Runs after every test, passing or failing, so the Phone is closed even when an assertion
	 * throws midway.
	 */
	@After
	public void close() {
		phone.close();
	}

	/** The profile, from the home screen (reached first, unless the app is on it). */
	private Phone profile() {
		// The seeding tests have already called home(); tests that start here with nothing on
		// screen get the home screen first, so the dashboard button exists to be tapped.
		if (phone.top() == null) {
			phone.home();
		}
		phone.tap("dashboard_profile_btn");
		// The class passed to top is what the screen must now show; the activity it returns is not
		// needed here.
		phone.top(ProfileTabActivity.class);
		return phone;
	}

	/** The row of the list on screen showing this place. */
	private int row(String itemid) {
		// Passing null asks for the list on screen, where the other tests pass an id to pick one
		// list by name.
		AdapterView<?> list = phone.list(null);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			// Headers and category rows are skipped, and only places are matched by itemid. In the
			// bookmarks test, row("p02") yields the position of The Gilded Spoon.
			if (item instanceof Business && ((Business) item).itemid.equals(itemid)) {
				return i;
			}
		}
		// Failing here names the missing id, where returning -1 would let the caller tap a wrong
		// row or fail far from the cause.
		throw new AssertionError(itemid + " is not listed");
	}

	/** What the list on screen holds: places, categories and section headers, by name. */
	private List<String> listed() {
		AdapterView<?> list = phone.list(null);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof Business) {
				listed.add(((Business) item).name);
			} else if (item instanceof com.ixlazo.alfred.data.Intent) {
				listed.add(((com.ixlazo.alfred.data.Intent) item).name);
			} else {
				// Anything that is neither a place nor a category is taken to be a section header
				// view, and its header text is read; any other item type would fail the cast.
				listed.add(((TextView) ((View) item).findViewById(phone.id("teach_suggestion_section_header_text"))).getText().toString());
			}
		}
		return listed;
	}

	/** The home screen, with p08 and p12 liked and p22 disliked on the server. */
	private void homeWithTwoLikesAndADislike() throws Exception {
		// The votes go out only once home() has run, and they use the same Phone.location() as the
		// later queries.
		phone.home();
		HTTPGet.vote(Phone.location(), "p08", "like");
		HTTPGet.vote(Phone.location(), "p12", "like");
		HTTPGet.vote(Phone.location(), "p22", "dislike");
	}

	@Test
	public void statsCountLikesAndDislikesAndLeadToThemAndToTeaching() throws Exception {
		homeWithTwoLikesAndADislike();
		// The server's own progress figure is read before the profile opens, so the expected
		// percent is the one the screen should show.
		TeachInitializeResponse stats = AlfredUtils.convertJSONToObject(HTTPGet.teachInit(), TeachInitializeResponse.class);
		profile();
		// Two likes and one dislike, from homeWithTwoLikesAndADislike.
		assertTrue(phone.shows("You've liked 2 places"));
		assertTrue(phone.shows("You've disliked 1 places"));
		assertTrue(phone.shows("Alfred is " + stats.init_progress + "% smarter"));
		assertEquals(stats.init_progress, ((ProgressBar) phone.view("teach_progress")).getProgress());

		phone.tap("number_liked");
		assertTrue(phone.current() instanceof PlacesILikeActivity);
		// The liked count opens the list at its top, without scrolling.
		assertEquals(0, phone.list(null).getScrollY());
		// with the places shown, the disliked count scrolls them to the dislikes
		phone.tap(ProfileTabActivity.PROFILE_TAB).tap("number_disliked");
		assertTrue(phone.current() instanceof PlacesILikeActivity);
		AdapterView<?> list = phone.list(null);
		// With the one liked category "dinner" at row 0, the "Places Disliked" header is child 1.
		// The list must be scrolled so that this header's top sits exactly at the scroll offset.
		assertEquals(phone.view("teach_suggestion_section_header_text").getParent(), list.getChildAt(1));
		assertTrue(list.getScrollY() > 0);
		assertEquals(list.getChildAt(1).getTop(), list.getScrollY());

		phone.tap(ProfileTabActivity.PROFILE_TAB).tap("teach_more");
		// the teach flow gets its first question
		phone.top(TeachActivityV2.class);
	}

	@Test
	public void connectingGooglePlusStoresTheAccountAndShowsItsNamePlaceAndPhoto() {
		profile();
		assertTrue(phone.shows("Connect your Google+ profile"));
		phone.tap("google_plus_login");
		// The account picker lists the device account; row 0 picks it.
		phone.top(AccountListActivity.class);
		assertTrue(phone.shows(Phone.ACCOUNT.name));
		phone.row(0);

		assertTrue(phone.current() instanceof ProfileActivity);
		// the device's token for the account reached the server, which answers with the Google+ person
		String token = AccountManager.get(phone.app).peekAuthToken(Phone.ACCOUNT, Phone.GOOGLE_PLUS_TOKEN);
		assertEquals(token, AlfredApp.getInstance().userAuth.user_data.google_access_token);
		assertEquals(Phone.ACCOUNT.name, AlfredApp.getInstance().userAuth.user_data.google_username);
		String name = AlfredApp.getInstance().userAuth.user_data.google_name;
		assertTrue(name.startsWith("Google+ user "));
		// Child 2 of the flipper is the connected view; the next test shows child 0 as the connect
		// view.
		assertEquals(2, ((ViewAnimator) phone.view("flipper")).getDisplayedChild());
		assertEquals(name, ((TextView) phone.view("user_name")).getText().toString());
		assertEquals("Alder Bay, CA", ((TextView) phone.view("user_location")).getText().toString());
		// the server's photo, not the placeholder
		BitmapDrawable photo = (BitmapDrawable) ((ImageView) phone.view("user_pic")).getDrawable();
		// The bitmap's size, 96 by 72, is what identifies the server's photo here.
		assertEquals(96, photo.getBitmap().getWidth());
		assertEquals(72, photo.getBitmap().getHeight());
	}

	@Test
	public void cancellingOrFailingToGetATokenLeavesTheConnectView() {
		profile().tap("google_plus_login");
		// Backing out of the account list is the cancel case, and the flipper must stay on child
		// 0.
		phone.back();
		assertTrue(phone.current() instanceof ProfileActivity);
		assertEquals(0, ((ViewAnimator) phone.view("flipper")).getDisplayedChild());

		AccountManager am = AccountManager.get(phone.app);
		// With the token invalidated, the second attempt is the failing case: the connect view
		// stays and no Google id is stored.
		am.invalidateAuthToken(Phone.ACCOUNT.type, am.peekAuthToken(Phone.ACCOUNT, Phone.GOOGLE_PLUS_TOKEN));
		phone.tap("google_plus_login").row(0);
		assertTrue(phone.current() instanceof ProfileActivity);
		assertEquals(0, ((ViewAnimator) phone.view("flipper")).getDisplayedChild());
		assertNull(AlfredApp.getInstance().userAuth.user_data.google_id);
	}

	@Test
	public void emptyListsSayWhy() {
		// A fresh user has no recent places, bookmarks or likes, so each tab must show its own
		// empty text.
		profile();
		phone.tap(ProfileTabActivity.RECENT_PLACES_TAB);
		assertTrue(phone.shows("It seems you haven't been to any places recently!"));
		phone.tap(ProfileTabActivity.BOOKMARKS_TAB);
		assertTrue(phone.shows("It seems you haven't saved any bookmarks yet!"));
		phone.tap(ProfileTabActivity.PLACES_I_LIKE_TAB);
		assertTrue(phone.shows("It seems you haven't liked any places yet!"));
	}

	/**
	 * Reads the adapter's group objects, so only places are counted, never the detail rows under
	 * an opened place.
	 */
	private List<String> recentNames() {
		ExpandableListView list = (ExpandableListView) phone.list(null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			names.add(((com.ixlazo.alfred.data.Item) list.getExpandableListAdapter().getGroup(i)).name);
		}
		return names;
	}

	/** Opens the first recent place, unless it is open. */
	private Phone openFirstRecent() {
		// Tapping a group that is already expanded collapses it, so the first place is tapped only
		// when it is closed.
		if (!((ExpandableListView) phone.list(null)).isGroupExpanded(0)) {
			phone.row(0);
		}
		return phone;
	}

	@Test
	public void recentPlacesNewestFirstAreLikedDislikedRemovedOrOpened() throws Exception {
		phone.home();
		// Created oldest first, p10, p03, p04, p09, so newest first is p09 The Night Heron, p04
		// Mill Street Tacos, p03 Copperpot Noodle House, p10 Quay Street Oyster Co.
		HTTPGet.recentCreate(Phone.location(), "p10", "map");
		HTTPGet.recentCreate(Phone.location(), "p03", "call");
		HTTPGet.recentCreate(Phone.location(), "p04", "map");
		HTTPGet.recentCreate(Phone.location(), "p09", "call");
		profile().tap(ProfileTabActivity.RECENT_PLACES_TAB);
		assertTrue(phone.current() instanceof RecentPlacesActivityV2);
		assertEquals(List.of("The Night Heron", "Mill Street Tacos", "Copperpot Noodle House", "Quay Street Oyster Co."), recentNames());

		// opening one place closes the one that was open
		ExpandableListView list = (ExpandableListView) phone.row(0).row(2).list(null);
		assertFalse(list.isGroupExpanded(0));
		assertTrue(list.isGroupExpanded(1));
		// Like takes p09 off the list, dislike takes p04 and remove takes p03, which the server
		// queries below confirm.
		openFirstRecent().tap("recent_like");
		assertEquals(List.of("Mill Street Tacos", "Copperpot Noodle House", "Quay Street Oyster Co."), recentNames());
		openFirstRecent().tap("recent_dislike");
		openFirstRecent().tap("recent_remove");
		assertEquals(List.of("Quay Street Oyster Co."), recentNames());
		assertTrue(HTTPGet.likeQuery(Phone.location()).contains("\"p09\""));
		assertTrue(HTTPGet.dislikeQuery(Phone.location()).contains("\"p04\""));
		String recent = HTTPGet.recentQuery(Phone.location());
		assertFalse(recent.contains("\"p03\""));
		assertTrue(recent.contains("\"p10\""));

		// Only Quay Street Oyster Co. (p10) is left, so its details open that place.
		openFirstRecent().tap("recent_details");
		phone.top(BusinessTabActivity.class);
		assertTrue(phone.shows("Quay Street Oyster Co."));
	}

	@Test
	public void bookmarksByCategoryOpenOrAreRemoved() throws Exception {
		phone.home();
		HTTPGet.bookmarkCreate("p01");
		HTTPGet.bookmarkCreate("p02");
		HTTPGet.bookmarkCreate("p05");
		profile().tap(ProfileTabActivity.BOOKMARKS_TAB);
		assertTrue(phone.current() instanceof BookmarksActivity);
		List<String> listed = listed();
		// Three bookmarks make 6 rows: each category header followed by its one place.
		assertEquals(6, listed.size());
		for (String[] group : new String[][] { { "Places for dinner", "Lantern & Ladle" }, { "Places for brunch", "The Gilded Spoon" }, { "Places for coffee & tea", "Kettle & Crane Tea Room" } }) {
			assertEquals(group[1], listed.get(listed.indexOf(group[0]) + 1));
		}

		// A long press offers actions; answering business_remove deletes the bookmark.
		phone.longRow(null, row("p02"));
		phone.answer("business_remove");
		assertFalse(listed().contains("The Gilded Spoon"));
		// 6 - 1 = 5: only the place goes, and the brunch header stays.
		assertEquals(5, listed().size());
		String bookmarks = HTTPGet.bookmarkQuery(Phone.location());
		assertFalse(bookmarks.contains("\"p02\""));
		assertTrue(bookmarks.contains("\"p01\""));

		phone.row(row("p01"));
		phone.top(BusinessTabActivity.class);
		assertTrue(phone.shows("Lantern & Ladle"));
	}

	@Test
	public void placesILikeByCategoryAndDislikesCanBeTakenBack() throws Exception {
		homeWithTwoLikesAndADislike();
		profile().tap(ProfileTabActivity.PLACES_I_LIKE_TAB);
		// Likes are shown as categories (one, "dinner"), and dislikes are shown as places under
		// their header, so p22 appears by its name.
		assertEquals(List.of("dinner", "Places Disliked", "Ridgeview Chophouse"), listed());
		assertTrue(phone.shows("Dinner"));
		// The category row counts its two liked places, padded with spaces.
		assertEquals(" 2 ", ((TextView) phone.view("list_item_number")).getText().toString());

		phone.row(0);
		phone.top(IntentBasedListActivity.class);
		assertEquals("Dinner", ((TextView) phone.view("action_bar_intent_text")).getText().toString().trim());
		// Opening the category lists the two liked places, p08 and p12; removing p12 leaves
		// Ninebark Sushi Bar, so p12 is Marigold Trattoria.
		assertEquals(List.of("Marigold Trattoria", "Ninebark Sushi Bar"), listed());
		phone.longRow(null, row("p12"));
		phone.answer("business_remove");
		assertEquals(List.of("Ninebark Sushi Bar"), listed());
		String likes = HTTPGet.likeQuery(Phone.location());
		assertFalse(likes.contains("\"p12\""));
		assertTrue(likes.contains("\"p08\""));

		phone.back();
		assertTrue(phone.current() instanceof PlacesILikeActivity);
		phone.longRow(null, row("p22"));
		phone.answer("business_remove");
		// Removing the only dislike leaves its header in the list.
		assertEquals(List.of("dinner", "Places Disliked"), listed());
		assertFalse(HTTPGet.dislikeQuery(Phone.location()).contains("\"p22\""));
	}
}
