/*
 * Robolectric tests that open Quick Picks from Ideas and check its cards, list and map views and
 * the filter drawer. Places come 10 a page from 27 in all, so pages hold 10, 20 and then 27
 * places. Filter.mFilter is static state read straight from the tests, and it becomes null after
 * clear. HTTPGet.LAST_URL is read before and after an action to show that no request was made.
 */
package com.ixlazo.alfred.activity.suggestions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.business.BusinessTabActivity;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.activity.suggestions.overlays.BusinessItemizedOverlay;
import com.ixlazo.alfred.activity.view.impl.MessageDialog;
import com.ixlazo.alfred.activity.view.impl.QuickActionsDialog;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.data.Business;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Recommendations for an idea, as cards, a list and a map, with the filter drawer, for a new user
 * near the stand-in's city, whose Quick Picks are its 27 places within 3 miles, 10 a page.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestionsTabActivityTest {

	/**
	 * The toast expected once the server has no more pages.
	 */
	private static final String NO_MORE = "Sorry, I couldn't find any places in your area that match your request.";

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** Home, Ideas, then the first idea: Quick Picks, which asks the new user no questions. */
	private void openQuickPicks() {
		phone.home().tap("dashboard_ideas_btn").row("ideas_list", 0);
		phone.top(SuggestionsTabActivity.class);
		assertEquals("Quick Picks", ((TextView) phone.view("action_bar_intent_text")).getText().toString().trim());
	}

	/**
	 * The handle toggles the drawer, so the returned drawer lets callers check which way it went.
	 */
	private SlidingDrawer toggleDrawer() {
		phone.tap("handle");
		return (SlidingDrawer) phone.view("drawer");
	}

	/**
	 * Gets the pixel point of a GeoPoint on the map by calling the map's toPixels by reflection
	 * with its single GeoPoint argument.
	 */
	private static Point pixel(MapView map, GeoPoint point) {
		return ReflectionHelpers.callInstanceMethod(map, "toPixels", ClassParameter.from(GeoPoint.class, point));
	}

	/**
	 * A list's footer row is not a Business and would fail this cast, which is why the list loops
	 * below stop one row short.
	 */
	private static Business place(AdapterView<?> list, int position) {
		return (Business) list.getItemAtPosition(position);
	}

	@Test
	public void cardsShowOnePlacePerFlingTellWhyAndLoadTheNextPageAtTheEnd() {
		openQuickPicks();
		AdapterView<?> cards = phone.list(null);
		assertEquals(10, cards.getCount());
		Business first = place(cards, 0);
		assertTrue(phone.shows(first.name));

		// The card's bottom overlay explains why the place is recommended; the percent badge gives
		// its score.
		cards.getSelectedView().findViewById(R.id.card_bottom_img_overlay).performClick();
		phone.settle();
		assertTrue(phone.dialog() instanceof MessageDialog);
		assertEquals(first.why_recommended, ((TextView) phone.view("message")).getText().toString());
		phone.tap("closeButton");
		cards.getSelectedView().findViewById(R.id.business_to_user_percent_fit).performClick();
		phone.settle();
		assertEquals("I think there is a " + first.score + "% chance you will like this place, based on what you have taught me so far.",
				((TextView) phone.view("message")).getText().toString());
		phone.tap("closeButton");

		// Each fling moves the selection one card: flings 1 to 9 select cards 1 to 9.
		for (int card = 1; card < 10; card++) {
			phone.fling(null, true);
			assertEquals(card, cards.getSelectedItemPosition());
		}
		// the last card of the page brought the next one
		assertEquals(20, cards.getCount());
		// The second page is appended, so card 0 is still the first place.
		assertEquals(first.itemid, place(cards, 0).itemid);

		Business shown = place(cards, 9);
		phone.row(9);
		assertEquals(shown.itemid, phone.top(BusinessTabActivity.class).getData().itemid);
		assertTrue(phone.shows(shown.name));
	}

	@Test
	public void turnedTheIdeaAndItsPlacesStay() {
		openQuickPicks();
		// After rotating, the idea title and the first page of 10 places must still be there.
		phone.rotate();
		assertEquals("Quick Picks", ((TextView) phone.view("action_bar_intent_text")).getText().toString().trim());
		assertEquals(10, phone.list(null).getCount());
	}

	@Test
	public void listLoadsPagesUntilTheServerHasNoMore() {
		openQuickPicks();
		phone.tap("suggestion_tab_list_view_button");
		ListView list = (ListView) phone.list(null);
		// ten places and the footer that loads more
		assertEquals(11, list.getCount());
		// At 10 a page, 27 places take three pages (10, 20, 27), so four scrolls to the last row
		// reach past the end.
		for (int scroll = 0; scroll < 4; scroll++) {
			list.setSelection(list.getCount() - 1);
			phone.settle();
		}
		// the end of the results is told as a soft error, not as a lost connection
		assertNull(phone.dialog());
		assertEquals(NO_MORE, ShadowToast.getTextOfLatestToast());
		// 28 rows for the 27 places the activity holds.
		assertEquals(28, list.getCount());
		assertEquals(27, ((SuggestionsTabActivity) phone.top()).getData().size());
		// the footer that loads more is gone, and scrolling asks for nothing more
		assertFalse(phone.shows("Loading more places"));
		String asked = HTTPGet.LAST_URL;
		list.setSelection(list.getCount() - 1);
		phone.settle();
		// An unchanged LAST_URL means the final scroll made no request.
		assertEquals(asked, HTTPGet.LAST_URL);
	}

	@Test
	public void listRowsOpenThePlaceOfferQuickActionsAndShowTheHours() throws Exception {
		openQuickPicks();
		phone.tap("suggestion_tab_list_view_button");
		ListView list = (ListView) phone.list(null);
		Business second = place(list, 1);

		// A long press on row 1 opens quick actions for the second place, titled with its name and
		// addressed from its first address line.
		phone.longRow(null, 1);
		assertTrue(phone.dialog() instanceof QuickActionsDialog);
		assertEquals(second.name, ((TextView) phone.view("title")).getText().toString());
		assertTrue(((TextView) phone.view("message")).getText().toString().startsWith(second.address.address1));
		phone.tap("business_thumbs_down");
		assertEquals(second.name + " Successfully Disliked", ShadowToast.getTextOfLatestToast());
		// Thumbs down is sent to the server, and the server's dislike list then includes the
		// place.
		assertTrue(HTTPGet.dislikeQuery(Phone.location()).contains("\"" + second.itemid + "\""));
		phone.tap("directions");
		assertTrue(phone.lastOutside().getDataString().startsWith("http://maps.google.com/maps?saddr="));
		// Back returns from the maps intent, then close dismisses the dialog.
		phone.back().tap("closeButton");
		assertNull(phone.dialog());

		// getChildAt counts only visible rows, so row 1's view is at 1 minus the first visible
		// position.
		list.getChildAt(1 - list.getFirstVisiblePosition()).findViewById(R.id.business_hours_more).performClick();
		phone.settle();
		assertTrue(phone.shows("Hours for " + second.name));
		// Line breaks and the spaces around them in the hours collapse to one space, so "Mon 9-5\n
		// Tue 9-5" is looked for as "Mon 9-5 Tue 9-5".
		assertTrue(phone.shows(second.open_hours.trim().replaceAll("\\s*\n\\s*", " ")));
		phone.answer("Ok");

		phone.row(1);
		assertEquals(second.itemid, phone.top(BusinessTabActivity.class).getData().itemid);
	}

	@Test
	public void mapPinsShowBalloonsThatOpenThePlaceAndTheMapSearchesTheAreaItShows() {
		openQuickPicks();
		phone.tap("suggestion_tab_map_view_button");
		MapView map = (MapView) phone.view("mapview");
		// The pins are the map's last overlay.
		BusinessItemizedOverlay pins = (BusinessItemizedOverlay) map.getOverlays().get(map.getOverlays().size() - 1);
		assertEquals(10, pins.size());

		// From no balloon, forward shows pin 0, then pin 1, and back returns to pin 0.
		phone.tap("map_forward");
		assertTrue(phone.shows(pins.getItem(0).mBusiness.name));
		phone.tap("map_forward");
		assertTrue(phone.shows(pins.getItem(1).mBusiness.name));
		assertFalse(phone.shows(pins.getItem(0).mBusiness.name));
		phone.tap("map_back");
		assertTrue(phone.shows(pins.getItem(0).mBusiness.name));

		// "search this area": the map shows about half a mile around the place the balloon took it to
		GeoPoint centre = map.getMapCenter();
		// The longitude span in microdegrees, divided by 1E6, gives degrees, times 111319 gives
		// metres per degree, divided by 1609.344 gives miles. For example, 14457 microdegrees is
		// 0.014457 degrees, about 1609 m, about 1.0 mile.
		double miles = map.getLongitudeSpan() / 1E6 * 111319 / 1609.344;
		phone.tap("map_requery_button");
		assertEquals(centre.getLatitudeE6() / 1E6, Filter.mFilter.getLocation().getLatitude(), 1E-4);
		assertEquals(centre.getLongitudeE6() / 1E6, Filter.mFilter.getLocation().getLongitude(), 1E-4);
		assertEquals(miles, Filter.mFilter.getDistance(), 1E-9);
		// The area search must find at least one place but fewer than the first page's 10.
		assertTrue(pins.size() > 0 && pins.size() < 10);
		float[] metres = new float[1];
		for (int i = 0; i < pins.size(); i++) {
			GeoPoint at = pins.getItem(i).getPoint();
			Location.distanceBetween(centre.getLatitudeE6() / 1E6, centre.getLongitudeE6() / 1E6, at.getLatitudeE6() / 1E6, at.getLongitudeE6() / 1E6, metres);
			// Each pin must be within the radius, allowing 20 m of slack.
			assertTrue(pins.getItem(i).mBusiness.name, metres[0] <= miles * 1609.344 + 20);
		}
		assertEquals(View.GONE, phone.view("map_requery_progress").getVisibility());

		// two places of the area: with the balloon over one, a tap on the other's pin below it
		int one = -1, other = -1;
		Point apart = null;
		for (int i = 1; i < pins.size(); i++) {
			Point p = pixel(map, pins.getItem(i).getPoint());
			for (int j = 0; j < pins.size(); j++) {
				Point q = pixel(map, pins.getItem(j).getPoint());
				// Pin q must lie 20 pixels or more below p, within half the map's height less 60
				// and half its width less 20, so it stays on screen when the map is centred on p.
				// The last pair found wins.
				if (Math.abs(q.x - p.x) < map.getWidth() / 2 - 20 && q.y - p.y > 20 && q.y - p.y < map.getHeight() / 2 - 60) {
					one = i;
					other = j;
					apart = new Point(q.x - p.x, q.y - p.y);
				}
			}
		}
		assertTrue("no two places near each other", one >= 0);
		for (int i = 0; i < one; i++) {
			phone.tap("map_forward");
		}
		assertTrue(phone.shows(pins.getItem(one).mBusiness.name));
		// The balloon centres the map on pin one, so the other pin sits at the centre plus apart;
		// the touch lands just above that point.
		phone.touch(map, map.getWidth() / 2 + apart.x, map.getHeight() / 2 + apart.y - 10, map.getWidth() / 2 + apart.x);
		Business tapped = pins.getItem(other).mBusiness;
		assertTrue(phone.shows(tapped.name));
		assertTrue(phone.shows(tapped.address.address1));
		assertTrue(phone.shows(tapped.score + "%"));

		// Tapping the balloon opens the tapped place.
		phone.tap("callout_gallery_content");
		assertEquals(tapped.itemid, phone.top(BusinessTabActivity.class).getData().itemid);
	}

	@Test
	public void filterDrawerNarrowsTheRecommendationsOnceChangedAndClearGoesBack() {
		openQuickPicks();
		phone.tap("suggestion_tab_list_view_button");
		SlidingDrawer drawer = toggleDrawer();
		assertTrue(drawer.isOpened());
		View clear = phone.view("suggestion_filter_clear_button"), done = phone.view("suggestion_filter_done_button");
		// Clear and done stay disabled until the filter differs from what it was.
		assertFalse(clear.isEnabled() || done.isEnabled());

		// a price chosen and dropped again is no change
		phone.tap("filter_2_dollar_image");
		assertTrue(clear.isEnabled() && done.isEnabled());
		phone.tap("filter_2_dollar_image");
		assertFalse(clear.isEnabled() || done.isEnabled());
		// closing an unchanged filter asks for nothing
		String asked = HTTPGet.LAST_URL;
		phone.back();
		assertFalse(drawer.isOpened());
		phone.top(SuggestionsTabActivity.class);
		assertEquals(asked, HTTPGet.LAST_URL);

		toggleDrawer();
		((SeekBar) phone.view("seekbar")).setProgress(25);
		// Seek bar progress 25 shows 1.0mi.
		assertEquals("1.0mi", ((TextView) phone.view("seekbar_text")).getText().toString());
		phone.tap("filter_2_dollar_image");
		phone.tap("suggestion_filter_done_button");
		assertFalse(drawer.isOpened());
		// The handle art switches to filter-on once a filter is applied.
		assertEquals(R.drawable.tab_filter_on, shadowOf(((ImageView) phone.view("handle")).getDrawable()).getCreatedFromResId());
		ListView list = (ListView) phone.list(null);
		assertTrue(list.getCount() > 1);
		// Every row but the footer must be $$ and within 1.0 mi, read by stripping " mi" from the
		// distance.
		for (int i = 0; i < list.getCount() - 1; i++) {
			assertEquals("$$", place(list, i).price);
			assertTrue(Double.parseDouble(place(list, i).distance.replace(" mi", "")) <= 1.0);
		}

		toggleDrawer();
		// a place chosen for the filter stays when the device moves
		phone.tap("suggestion_filter_location");
		phone.type("filter_more_search_text", "old mill").row(0);
		String chosen = Filter.mFilter.getLocation().destLocId;
		LocationManager lm = (LocationManager) phone.app.getSystemService(LocationManager.class);
		// Moves the device elsewhere, which must leave the chosen place as the filter's location.
		shadowOf(lm).simulateLocation(Phone.fix(37.7810, -122.4290));
		phone.settle();
		assertEquals(chosen, Filter.mFilter.getLocation().destLocId);
		phone.tap("suggestion_filter_clear_button");
		assertFalse(drawer.isOpened());
		// Clear closes the drawer and drops the filter altogether.
		assertNull(Filter.mFilter);
		assertEquals(R.drawable.tab_filter_off, shadowOf(((ImageView) phone.view("handle")).getDrawable()).getCreatedFromResId());
		Set<String> prices = new HashSet<String>();
		for (int i = 0; i < list.getCount() - 1; i++) {
			prices.add(place(list, i).price);
		}
		// Back to the first page of 10 plus the footer, with mixed prices again.
		assertEquals(11, list.getCount());
		assertTrue(prices.size() > 1);
	}
}
