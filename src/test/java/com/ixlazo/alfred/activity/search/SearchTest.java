/*
 * Robolectric tests for the Find screen. Criteria rows open pickers, pick() chooses a suggestion
 * by its text, and done hands the criteria to SuggestionsTabActivity, where the card count, the
 * action bar icon and the static Filter.mFilter are checked. Serving uses a multiple picker that
 * keeps its picks on back, while location and occasion use a single picker that returns on its
 * own. The art and pressed helpers compare drawables by the resource id Robolectric records when a
 * drawable is created.
 */
package com.ixlazo.alfred.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.suggestions.SuggestionsTabActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.teach.v2.MiniTeachActivityV2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Find: criteria rows with their pickers, free text, distance and price, and the filter drawer's
 * "More" criteria, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** Taps the first row of the list on screen that shows this suggestion. */
	private Phone pick(String suggestion) {
		AdapterView<?> list = phone.list(null);
		for (int i = 0; i < list.getCount(); i++) {
			if (suggestion.equals(String.valueOf(list.getItemAtPosition(i)))) {
				return phone.row(i);
			}
		}
		throw new AssertionError("No " + suggestion + " in " + phone.describe());
	}

	private String text(String id) {
		return ((TextView) phone.view(id)).getText().toString();
	}

	/** The number of recommendations in the card tab. */
	private int cards() {
		// The gallery is found by its id, not by being the list on screen.
		return phone.list("suggestions_card_gallery").getCount();
	}

	private int art(String image) {
		// Robolectric's shadow reports the resource a drawable was made from, so tests compare
		// against R.drawable constants.
		return shadowOf(((ImageView) phone.view(image)).getDrawable()).getCreatedFromResId();
	}

	private boolean pressed(String priceImage, int pressedArt) {
		return art(priceImage) == pressedArt;
	}

	@Test
	public void theSearchKeyOpensIt() {
		// The hardware search key on the home screen must open the Find screen.
		phone.home().key(KeyEvent.KEYCODE_SEARCH);
		phone.top(SearchActivity.class);
	}

	/** From the home screen, Find with Mexican picked for Serving and Old Mill for Near. */
	private Phone findMexicanNearOldMill() {
		phone.home().tap("find").tap("search_serving_row");
		// Serving is a multiple picker and needs back to return; location is single, so picking
		// Old Mill returns to Find by itself.
		phone.type("filter_more_search_text", "mexican");
		pick("Mexican").back();
		phone.tap("search_location_row");
		phone.type("filter_more_search_text", "old mill");
		return pick("Old Mill");
	}

	@Test
	public void criteriaGoToTheRecommendationsWithTheFirstOccasionAsTheChannel() {
		findMexicanNearOldMill().tap("search_intent_row");
		// The single picker returns to Find after dinner; then one dollar is chosen and done is
		// tapped.
		pick("dinner").tap("filter_1_dollar_image").tap("item_done_button");
		// the server asks about dinner once: not now
		phone.top(MiniTeachActivityV2.class);
		phone.back();

		phone.top(SuggestionsTabActivity.class);
		// The first occasion picked, dinner, sets the channel icon.
		assertEquals(R.drawable.action_bar_icon_dinner, art("action_bar_intent_icon"));
		assertEquals(phone.describe(), 1, cards());
		assertTrue(phone.shows("Mill Street Tacos"));
	}

	@Test
	public void clearedCriteriaAskForQuickPicksAroundTheUser() {
		phone.home().tap("find");
		// Keeps the location text shown before any pick, since clearing must bring it back.
		String here = text("search_location_text");
		phone.tap("search_location_row");
		phone.type("filter_more_search_text", "old mill");
		pick("Old Mill").tap("search_intent_row");
		pick("dinner");
		// and a neighbourhood picked from the free text
		phone.type("filter_more_search_text", "lantern");
		// Clear resets the location to the user's own and the occasion to its example text.
		pick("Lantern Quarter").tap("item_clear_button");
		assertEquals(here, text("search_location_text"));
		assertEquals("Example: Dinner, drinks, or dessert", text("search_intent_text"));

		phone.tap("item_done_button").top(SuggestionsTabActivity.class);
		// With no criteria, done asks for Quick Picks: the SERENDIPITY_NP mode and the quick tips
		// icon.
		assertEquals(Filter.MODE.SERENDIPITY_NP, Filter.mFilter.mode);
		assertEquals(R.drawable.action_bar_icon_quicktips, art("action_bar_intent_icon"));
		assertTrue(phone.describe(), cards() > 2);
	}

	@Test
	public void freeTextShowsSuggestionsOfEveryTypeAndAPickGoesToItsRow() {
		phone.home().tap("find");
		phone.type("filter_more_search_text", "ital");
		assertTrue(phone.describe(), phone.shows("Serving: Italian"));
		phone.type("filter_more_search_text", "lantern");
		assertTrue(phone.describe(), phone.shows("Near: Lantern Quarter"));
		assertTrue(phone.describe(), phone.shows("Similar to: Lantern & Ladle"));
		pick("Lantern & Ladle");
		assertEquals("Lantern & Ladle", text("search_similar_text"));
		// After a pick, the free text box is emptied.
		assertEquals("", text("filter_more_search_text"));

		InputMethodManager keyboard = (InputMethodManager) phone.app.getSystemService(Context.INPUT_METHOD_SERVICE);
		View box = phone.view("filter_more_search_text");
		box.requestFocus();
		keyboard.showSoftInput(box, 0);
		((ScrollView) phone.view("scroll")).scrollTo(0, 200);
		phone.settle();
		// Scrolling the Find screen while the box has the keyboard must hide the keyboard.
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	@Test
	public void multiplePickerTogglesPicksAndKeepsThemOnBackAndDone() {
		phone.home().tap("find").tap("search_serving_row");
		phone.top(MultipleSearchActivity.class);
		phone.type("filter_more_search_text", "ital");
		pick("Italian");
		phone.type("filter_more_search_text", "thai");
		pick("Thai");
		phone.back();
		// Either order of the two picks is accepted.
		assertTrue(text("search_serving_text"), text("search_serving_text").matches("Italian, Thai|Thai, Italian"));

		// a tap on a pick (the picks come first) takes it out at once
		phone.tap("search_serving_row");
		pick("Thai");
		phone.tap("item_done_button");
		assertEquals("Italian", text("search_serving_text"));

		// Clear then back leaves Serving with no picks, showing its example text.
		phone.tap("search_serving_row").tap("item_clear_button").back();
		assertEquals("Example: Italian or New American", text("search_serving_text"));
	}

	@Test
	public void singlePickerSetsTheLocationOrAddsAnOccasion() {
		phone.home().tap("find").tap("search_location_row");
		phone.top(SingleSearchActivity.class);
		phone.type("filter_more_search_text", "old mill");
		pick("Old Mill");
		// The location row shows the neighbourhood followed by its city.
		assertEquals("Old Mill Alder Bay, CA", text("search_location_text"));

		phone.tap("search_intent_row");
		pick("dinner");
		phone.top(SearchActivity.class);
		assertEquals("dinner", text("search_intent_text"));
	}

	@Test
	public void reopenedOverTheSameFilterShowsItsDistanceAndPrices() {
		phone.home().tap("find").tap("filter_2_dollar_image");
		((SeekBar) phone.view("seekbar")).setProgress(75);
		phone.settle();
		// Seek bar progress 75 shows 10mi.
		assertEquals("10mi", text("seekbar_text"));

		phone.tap("search_serving_row").tap("find");
		// The reopened Find screen keeps 10mi and two dollars pressed, and one dollar stays
		// unpressed.
		assertEquals("10mi", text("seekbar_text"));
		assertTrue(pressed("filter_2_dollar_image", R.drawable.find_dollar_two_pressed));
		assertFalse(pressed("filter_1_dollar_image", R.drawable.find_dollar_one_pressed));
	}

	@Test
	public void moreCriteriaFromTheDrawerReloadTheRecommendations() {
		findMexicanNearOldMill().tap("item_done_button");
		// Mexican near Old Mill gives two cards; adding Kid-friendly below narrows them to one.
		assertEquals(phone.describe(), 2, cards());

		phone.tap("handle").tap("suggestion_filter_more");
		phone.top(FilterMoreActivity.class);
		assertEquals("Mexican", text("search_serving_text"));
		phone.type("filter_more_search_text", "kid");
		pick("Kid-friendly");
		assertEquals("Kid-friendly", text("search_that_text"));
		phone.back().top(SuggestionsTabActivity.class);
		assertEquals(phone.describe(), 1, cards());
		assertTrue(phone.shows("Mill Street Tacos"));

		phone.tap("handle").tap("suggestion_filter_more").tap("item_clear_button");
		// After clear, the drawer's More screen shows its own example text for Serving, unlike
		// Find's.
		assertEquals("Italian, New american...", text("search_serving_text"));
		phone.tap("item_done_button").top(SuggestionsTabActivity.class);
		assertTrue(phone.describe(), cards() > 2);
	}
}
