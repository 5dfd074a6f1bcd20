/*
 * Drives the teach screens through the Phone helper and checks both what is shown and what the
 * server recorded. Each test starts from a fresh launch via startTeaching. It answers by typing a
 * name and picking list rows by position, then reads the likes and progress back over HTTPGet to
 * compare with the screen. Two tests point AlfredApp.BASE_URL at an address whose request fails
 * for a single Done tap, restore it, and accept the retry dialog, so the resend goes to the
 * working server.
 */
package com.ixlazo.alfred.activity.teach.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Intent;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.view.impl.TeachHelpDialog;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ListQueryResponse;
import com.ixlazo.alfred.comms.data.impl.TeachInitializeResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.utils.AlfredUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Teaching the app: the first-run offer, the questions, the help, the completed screen and the
 * mini-teach the recommendations ask for, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TeachTest {

	/**
	 * JUnit makes a new test instance for each test, so every test gets its own Phone, closed
	 * again in close().
	 */
	private final Phone phone = new Phone();

	/**
	 * Runs after every test, including one that failed, so no Phone stays open into the next test.
	 */
	@After
	public void close() {
		phone.close();
	}

	/** A fresh install: the privacy policy accepted, then "start teaching" on the first-run offer. */
	private void startTeaching() {
		phone.launch().answer("privacy_yes");
		phone.tap("teach_start");
		// Ends with TeachActivityV2 in front, on the first question, which every caller starts
		// from.
		phone.top(TeachActivityV2.class);
	}

	/** Names a place (the first suggestion for name), checks row 1 of the related places, Done. */
	private void answer(String name) {
		phone.type("teach_business_name", name);
		// Row 0 is the first suggestion and moves on to the related-places question; with one row
		// checked there, each call uses two question steps and stores two likes.
		phone.row("question_type1_suggestions_list", 0);
		phone.row("question_type2_list", 1);
		phone.tap("item_done_button");
	}

	/**
	 * Reads the name of the Item at a row of the related-places list, so a test can note which
	 * place it checks before the selection changes.
	 */
	private String checkable(int row) {
		return ((Item) phone.list("question_type2_list").getItemAtPosition(row)).name;
	}

	/** The places the server says the user likes. */
	private List<String> likes() throws Exception {
		// The query is made at Phone.location(); names keep the server's order, and duplicates are
		// kept.
		List<String> names = new ArrayList<String>();
		String json = HTTPGet.likeQuery(Phone.location());
		for (Business business : AlfredUtils.convertJSONToObject(json, ListQueryResponse.class).businesses) {
			names.add(business.name);
		}
		return names;
	}

	/**
	 * The server's current progress; tests compare the completed screen's percentages with it
	 * instead of a fixed number.
	 */
	private int serverProgress() throws Exception {
		return AlfredUtils.convertJSONToObject(HTTPGet.teachInit(), TeachInitializeResponse.class).init_progress;
	}

	@Test
	public void teachAsksQuestionsAndSendsThePicks() throws Exception {
		startTeaching();
		phone.assertShows("1 / 5");
		phone.assertShows("Name a place you like for dinner.");

		// near Harbor Row, the nearest "The ..." comes first
		phone.tap("teach_location_wrapper");
		// The location list's row 0 sets the search area before any name is typed.
		phone.type("teach_business_location", "Harbor");
		phone.row("question_type1_location_list", 0);
		phone.type("teach_business_name", "The");
		phone.row("question_type1_suggestions_list", 0);
		// Picking a suggestion moves straight to question 2, which is about places related to the
		// named one.
		phone.assertShows("2 / 5");
		phone.assertShows("You like The Gilded Spoon. Which of these places do you like too?");
		phone.assertShows("Places for ");

		phone.row("question_type2_list", 1);
		phone.row("question_type2_list", 2);
		phone.assertShows("2 Places Selected");
		// Clear drops both checks, so only row 2, checked again below, is sent.
		phone.tap("item_clear_button");
		phone.assertShows("0 Places Selected");
		// Names are read while the rows are unchecked: row 2 is checked again and row 1 stays out,
		// so the server must hold picked but not dropped.
		String picked = checkable(2), dropped = checkable(1);
		phone.row("question_type2_list", 2);
		phone.tap("item_done_button");
		phone.assertShows("3 / 5");
		phone.assertShows("Name a place you like for lunch.");
		List<String> likes = likes();
		assertTrue(likes.toString(), likes.contains("The Gilded Spoon") && likes.contains(picked) && !likes.contains(dropped));

		// Skip on a name question shows the next meal but keeps "3 / 5" and sends nothing, so the
		// like count stays at 2.
		phone.tap("teach_skip");
		phone.assertShows("3 / 5");
		phone.assertShows("Name a place you like for breakfast.");
		assertEquals(2, likes().size());
	}

	@Test
	public void anAnswerRetriedAfterAFailureNamesThePlaceOnce() {
		startTeaching();
		phone.type("teach_business_name", "Lantern");
		phone.row("question_type1_suggestions_list", 0);
		phone.row("question_type2_list", 1);
		// The selected suggestion's id followed by ":1", the text this test counts in the last
		// request URL.
		String named = phone.top(TeachActivityV2.class).mType1SuggestionSelected.id + ":1";
		// Only the first Done goes to the failing base URL; it is restored before button1 on the
		// retry dialog is pressed, so the resend reaches the server.
		AlfredApp.BASE_URL = "http://localhost:9";
		phone.tap("item_done_button");
		AlfredApp.BASE_URL = "http://localhost";
		phone.answer("button1");
		phone.assertShows("3 / 5");
		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts occurrences even
		// at the end of the URL: "aXbX" split on X gives 3 pieces, so 2 occurrences. Exactly one
		// means the retry did not repeat the named place.
		assertEquals(HTTPGet.LAST_URL, 1, HTTPGet.LAST_URL.split(named, -1).length - 1);
	}

	@Test
	public void helpOpensFromTheHeaderAndATapClosesIt() {
		startTeaching();
		phone.tap("find");
		assertTrue(phone.dialog() instanceof TeachHelpDialog);
		phone.tap("teach_help_img");
		assertNull(phone.dialog());
		// The teach screen is still in front after the dialog closes, so dismissing help does not
		// leave teaching.
		phone.top(TeachActivityV2.class);
	}

	@Test
	public void completedShowsTheProgressAndSharesTeachesMoreOrGoesHome() throws Exception {
		startTeaching();
		answer("Lantern");
		answer("Pho");
		phone.top(TeachCompletedActivityV2.class);
		// The percentages come from the server's progress, so the test holds whatever number the
		// server computes.
		int progress = serverProgress();
		phone.assertShows("Thanks for teaching me! I am " + progress + "% smarter.");
		phone.assertShows("I now know your tastes " + progress + "% of the way.");

		phone.tap("share");
		// Share leaves the app with an ACTION_CHOOSER intent; the text sits in the wrapped
		// intent's EXTRA_TEXT and carries the same progress number.
		Intent share = phone.lastOutside();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("Alfred is now " + progress + "% smarter!\nCheck Alfred out at http://www.assistant-app.example/android",
				((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		// Teach more restarts at "1 / 5"; two more answers must raise the server progress above
		// the first value.
		phone.tap("teach_more");
		phone.top(TeachActivityV2.class);
		phone.assertShows("1 / 5");
		answer("Saffron");
		answer("Marigold");
		int more = serverProgress();
		assertTrue(more > progress);
		phone.assertShows("Thanks for teaching me! I am " + more + "% smarter.");

		phone.tap("teach_done");
		phone.top(DashboardActivity.class);
	}

	@Test
	public void lastAnswerANamedPlaceCompletesToo() throws Exception {
		startTeaching();
		answer("Lantern");
		// a named place brings the related places at 4 / 5; skipping them leaves 5 / 5 to a name
		phone.type("teach_business_name", "Pho");
		phone.row("question_type1_suggestions_list", 0);
		phone.assertShows("4 / 5");
		phone.tap("teach_skip");
		phone.type("teach_business_name", "Mill");
		phone.row("question_type1_suggestions_list", 0);
		phone.tap("teach_skip");
		phone.assertShows("5 / 5");
		phone.type("teach_business_name", "Olive");
		phone.row("question_type1_suggestions_list", 0);
		// A name given at 5 / 5 goes straight to the completed screen, with no related-places
		// question, and is still stored as a like.
		phone.top(TeachCompletedActivityV2.class);
		assertTrue(likes().contains("Olive & Ash"));
		phone.assertShows("I am " + serverProgress() + "% smarter.");
	}

	@Test
	public void miniTeachIsAskedOnceForAnUntaughtIdeaAndItsAnswersAreStoredAndReload() throws Exception {
		// the recommendations for an idea the new user has taught nothing of ask for it
		phone.home().tap("dashboard_ideas_btn");
		// An idea with nothing taught opens MiniTeachActivityV2 before the recommendations; its
		// intent carries that idea's id under "teachMini".
		phone.idea("coffee & tea");
		Activity mini = phone.top(MiniTeachActivityV2.class);
		assertEquals("s1x0000006", mini.getIntent().getStringExtra("teachMini"));
		phone.assertShows("Name a place you like for coffee & tea.");
		// Skip closes the mini-teach with result code 502, and the recommendations still load.
		phone.tap("teach_skip");
		phone.top(SuggestionsTabActivity.class);
		assertEquals(502, shadowOf(mini).getResultCode());
		assertTrue(phone.list(null).getCount() > 0);

		// reloaded, still untaught, it is not asked again; nothing this dear serves coffee nearby
		phone.tap("handle").tap("filter_4_dollar_image").tap("suggestion_filter_done_button");
		// Still on the suggestions screen after the reload, which is the check that no mini-teach
		// opened.
		phone.top(SuggestionsTabActivity.class);
		phone.assertShows("Sorry, couldn't find results near you, try changing the Filters in the tab below!");

		phone.back();
		// A different idea, also untaught, asks again.
		phone.idea("dessert");
		mini = phone.top(MiniTeachActivityV2.class);
		phone.type("teach_business_name", "Fennel");
		phone.row("question_type1_suggestions_list", 0);
		phone.assertShows("You like Fennel Park Creamery. Which of these places do you like too?");
		String picked = checkable(1);
		phone.row("question_type2_list", 1);
		phone.assertShows("1 Places Selected");
		// sent once the server is back: the named place goes with the one picked, once
		AlfredApp.BASE_URL = "http://localhost:9";
		phone.tap("item_done_button");
		AlfredApp.BASE_URL = "http://localhost";
		phone.answer("button1");
		// After the failed send and the retry, the selection still holds one place, so the retry
		// did not add the pick twice.
		assertEquals(1, ((MiniTeachActivityV2) mini).mType2ItemsSelected.size());
		phone.top(SuggestionsTabActivity.class);
		// A sent answer closes with 501, unlike the 502 of a skip.
		assertEquals(501, shadowOf(mini).getResultCode());
		// The last request is a channel create whose idlist is exactly this one id, ended by the
		// next parameter's "&".
		assertTrue(HTTPGet.LAST_URL, HTTPGet.LAST_URL.contains("/rest/channel/create/") && HTTPGet.LAST_URL.contains("idlist=s1x0000007&"));
		assertTrue(phone.list(null).getCount() > 0);
		List<String> likes = likes();
		// Exactly two likes: the named place and the one picked, and nothing from the skipped
		// coffee question.
		assertTrue(likes.toString(), likes.contains("Fennel Park Creamery") && likes.contains(picked) && likes.size() == 2);
	}
}
