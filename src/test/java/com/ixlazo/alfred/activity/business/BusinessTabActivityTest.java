/*
 * Opens a place's tab screen in several ways: a quick pick tapped on the home screen, a place put
 * in Business.mBusiness before an intent, a shared link, a position in the app's current channel
 * response, or an item id extra. Expected values are fetched with the same HTTPGet calls the app
 * makes and parsed with AlfredUtils, so each assertion compares the screen with the server's
 * reply. Each test uses its own Phone, closed after it.
 */
package com.ixlazo.alfred.activity.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.Phone;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessFansLikeActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessFullActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessMenuActivity;
import com.ixlazo.alfred.activity.business.tabs.BusinessPhotoActivity;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.impl.ChannelCreateResponse;
import com.ixlazo.alfred.comms.data.impl.ItemDetailsResponse;
import com.ixlazo.alfred.comms.data.thirdparty.BingImageResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.utils.AlfredUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A place's screen: how it is reached, its Info, Photo, Menu and Fans-also-like tabs, and what the
 * user does with the place, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessTabActivityTest {

	private final Phone phone = new Phone();

	@After
	public void close() {
		phone.close();
	}

	/** From the home screen, taps the n-th quick pick and returns the place it handed over. */
	private Business openQuickPick(int n) {
		phone.home();
		// The place is read from the gallery's adapter before the tap, so the test compares the
		// screen with exactly what the gallery handed over.
		Business place = (Business) phone.list("calloutgallery").getItemAtPosition(n);
		phone.row("calloutgallery", n);
		phone.top(BusinessTabActivity.class);
		return place;
	}

	/** Opens a place handed over in the holder, as the app's lists do. */
	private void open(Business place) {
		// The place goes into the static holder before the intent is sent, because the intent
		// names only the screen's class and nothing of the place.
		Business.mBusiness = place;
		phone.open(new Intent(phone.app, BusinessTabActivity.class));
	}

	/**
	 * Fetches the place's details from the server and returns the first business in the reply.
	 * Tests change its fields before opening it, or compare its item_state after a vote.
	 */
	private static Business details(String id) throws Exception {
		return AlfredUtils.convertJSONToObject(HTTPGet.itemDetails(Phone.location(), id), ItemDetailsResponse.class).businesses[0];
	}

	@Test
	public void infoOfAPlaceFromAList() {
		// The Info tab is the one shown first. Each what_is_good and what_is_bad entry carries a
		// percentage before '%', so only the text after it is expected on screen; for "91%one"
		// that is "one".
		Business place = openQuickPick(1);
		assertEquals(BusinessFullActivity.class, phone.current().getClass());
		phone.assertShows(place.name);
		phone.assertShows(place.address.address1);
		phone.assertShows(place.address.city + ", " + place.address.state);
		phone.assertShows(place.category);
		phone.assertShows(place.distance);
		phone.assertShows(place.liked_votes);
		phone.assertShows(place.score + "%");
		phone.assertShows(place.current_hours);
		phone.assertShows("I've read " + place.reviews_count + " comments for you");
		for (String good : place.what_is_good) {
			phone.assertShows(good.substring(good.indexOf('%') + 1));
		}
		phone.assertShows(place.what_is_bad[0].substring(place.what_is_bad[0].indexOf('%') + 1));
		phone.assertShows(place.why_recommended);
		assertEquals(View.VISIBLE, phone.view("business_img_large").getVisibility());
		// The expense image must be built from the very resource that convertPriceWithBackground
		// picks for the place's price.
		assertEquals(AlfredUtils.convertPriceWithBackground(place.price),
				shadowOf(((ImageView) phone.view("business_expense")).getDrawable()).getCreatedFromResId());

		phone.tap("score_in_alfred_id");
		phone.assertShows("I think there is a " + place.score + "% chance you will like this place");
		phone.tap("closeButton");
		phone.tap("business_hours_more");
		phone.assertShows(place.open_hours);
		phone.tap("closeButton");

		phone.assertShows("More info from ");
		((ViewGroup) phone.view("table_more_on_web")).getChildAt(0).performClick();
		// The first child of the more-on-web table opens a review page. After settling, the data
		// of the last outside intent must match a review path ending in this place's itemid plus
		// ".html".
		phone.settle();
		assertEquals(Intent.ACTION_VIEW, phone.lastOutside().getAction());
		assertTrue(phone.lastOutside().getDataString(), phone.lastOutside().getDataString().matches("http://localhost/review/\\w+/" + place.itemid + "\\.html"));
	}

	private int shownRows(String table) {
		// Counts only children whose visibility is VISIBLE, so rows that are in the table but
		// hidden are not counted.
		int shown = 0;
		ViewGroup rows = (ViewGroup) phone.view(table);
		for (int i = 0; i < rows.getChildCount(); i++) {
			shown += rows.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
		}
		return shown;
	}

	@Test
	public void fiveOfWhatIsGoodAndBadShownTheRestBehindMore() throws Exception {
		phone.home();
		Business place = details("p03");
		// There are seven good entries and five bad ones. Good shows the first five ("five" but
		// not "six") until good_more reveals all seven and then hides itself. Bad, with exactly
		// five entries, shows all of them from the start.
		place.what_is_good = new String[] { "91%one", "82%two", "73%three", "64%four", "55%five", "46%six", "37%seven" };
		place.what_is_bad = new String[] { "31%uno", "22%dos", "13%tres", "9%cuatro", "5%cinco" };
		open(place);
		assertEquals(5, shownRows("table_good"));
		assertTrue(phone.shows("five") && !phone.shows("six"));
		phone.tap("good_more");
		assertEquals(7, shownRows("table_good"));
		assertEquals(View.GONE, phone.view("good_more").getVisibility());
		// Five are all shown, with nothing behind "more".
		assertEquals(5, shownRows("table_bad"));
		assertEquals(View.GONE, phone.view("bad_more").getVisibility());
	}

	@Test
	public void aSharedLinkOpensItsPlace() {
		// The link's path carries the item id p05. On a fresh start the privacy dialog comes
		// first, and only after it is accepted does the place's screen show.
		phone.open(new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/place/p05/utm_source=android")));
		phone.answer("privacy_yes");
		phone.top(BusinessTabActivity.class);
		phone.assertShows("Kettle & Crane Tea Room");
		phone.assertShows("Today: ");
		// home_or_settings must lead to the home screen even though the place was the first screen
		// opened.
		phone.tap("home_or_settings");
		phone.top(DashboardActivity.class);
	}

	@Test
	public void aPlaceByItsPositionInTheRecommendations() throws Exception {
		phone.home();
		AlfredApp app = AlfredApp.getInstance();
		// The test fetches the channel response itself and stores it in currentCCR. The
		// businessChoice extra of 2 must then show the third business of that list.
		app.currentCCR = AlfredUtils.convertJSONToObject(HTTPGet.channelCreate(Phone.location(), "s1x0000001"), ChannelCreateResponse.class);
		phone.open(new Intent(phone.app, BusinessTabActivity.class).putExtra("businessChoice", 2));
		phone.assertShows(app.currentCCR.businesses.get(2).name);
		phone.assertShows(app.currentCCR.businesses.get(2).address.address1);
	}

	@Test
	public void photosOfAPlace() throws Exception {
		Business place = openQuickPick(0);
		phone.tap("Photo");
		assertEquals(BusinessPhotoActivity.class, phone.current().getClass());
		// The expected images come from the same image search the app makes, with the app's key
		// and the place's image query. The list must hold one row per result, and tapping row 1
		// opens that result's DisplayUrl.
		BingImageResponse found = AlfredUtils.convertJSONToObject(HTTPGet.bingImage(AlfredApp.bingKey, place.web_services.bing_query_image), BingImageResponse.class);
		assertTrue(found.SearchResponse.Image.Results.length > 0);
		assertEquals(found.SearchResponse.Image.Results.length, phone.list(null).getCount());
		phone.row(1);
		assertEquals(Intent.ACTION_VIEW, phone.lastOutside().getAction());
		assertEquals(found.SearchResponse.Image.Results[1].DisplayUrl, phone.lastOutside().getDataString());
	}

	@Test
	public void menuOfAPlace() {
		Business place = openQuickPick(0);
		phone.tap("Menu");
		assertEquals(BusinessMenuActivity.class, phone.current().getClass());
		// The menu tab must load the place's menu_url into its WebView.
		assertEquals(place.menu_url, shadowOf((WebView) phone.view("business_web_view")).getLastLoadedUrl());
	}

	@Test
	public void aPlaceWithoutPhotosOrMenu() throws Exception {
		phone.home();
		Business place = details("p07");
		// An image query that finds nothing and an empty menu_url must each make their tab show
		// its empty message.
		place.web_services.bing_query_image = "Nowhere Known Alder Bay";
		place.menu_url = "";
		open(place);
		phone.tap("Photo");
		phone.assertShows("Looks like we didn't find any images for this place.");
		phone.tap("Menu");
		phone.assertShows("Look like we dont have a menu for this place, sorry!");

		// the image service refuses the key: its reply has no images
		AlfredApp.bingKey = "refused";
		// p01 is opened fresh after bingKey changes and keeps its own image query, so only the key
		// accounts for the empty message.
		open(details("p01"));
		phone.tap("Photo");
		phone.assertShows("Looks like we didn't find any images for this place.");
	}

	@Test
	public void fansAlsoLikeGroupedByCategory() {
		openQuickPick(0);
		phone.tap("Fans also like");
		assertEquals(BusinessFansLikeActivity.class, phone.current().getClass());
		AdapterView<?> list = phone.list(null);
		assertTrue(list.getCount() > 1);
		// Each header names the category of the places under it.
		String header = null;
		// header starts as null, and header.equals is called on the first place row, so the list
		// must begin with a header row. placeRow keeps the index of the first place row, which is
		// tapped at the end.
		int placeRow = -1;
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			if (row instanceof Business) {
				Business similar = (Business) row;
				// A place fits the header if its main intent or any of its other intents has the
				// name the header shows.
				boolean inCategory = header.equals("Places for " + similar.intent.name);
				for (com.ixlazo.alfred.data.Intent other : similar.intents) {
					inCategory |= header.equals("Places for " + other.name);
				}
				assertTrue(similar.name + " under " + header, inCategory);
				placeRow = placeRow < 0 ? i : placeRow;
			} else {
				header = ((android.widget.TextView) ((View) row).findViewById(phone.id("teach_suggestion_section_header_text"))).getText().toString();
			}
		}
		Business chosen = (Business) list.getItemAtPosition(placeRow);
		phone.row(placeRow);
		phone.top(BusinessTabActivity.class);
		assertEquals(BusinessFullActivity.class, phone.current().getClass());
		phone.assertShows(chosen.name);
		phone.assertShows(chosen.address.address1);
	}

	@Test
	public void noOtherPlacesFansLike() throws Exception {
		phone.home();
		// Every id from p01 to p30 is formatted with two digits and disliked, except p11. That
		// leaves p11 the only place in that range not disliked, and its fans-also-like tab is
		// expected to be empty.
		for (int i = 1; i <= 30; i++) {
			String id = String.format("p%02d", i);
			if (!id.equals("p11")) {
				HTTPGet.vote(Phone.location(), id, AlfredUtils.DISLIKE);
			}
		}
		// Here the place is named only by the businessChoiceId extra.
		phone.open(new Intent(phone.app, BusinessTabActivity.class).putExtra("businessChoiceId", "p11"));
		phone.assertShows("Fennel Park Creamery");
		phone.tap("Fans also like");
		phone.assertShows("Looks like we have no other places fans like, sorry!");
	}

	@Test
	public void actionsOnAPlace() throws Exception {
		Business place = openQuickPick(0);
		// Each action sends an intent out of the app and also records an entry on the server. The
		// recents reply is checked as raw JSON text for this place's itemid and the action's name.
		phone.tap("call");
		assertEquals(Intent.ACTION_DIAL, phone.lastOutside().getAction());
		assertEquals("tel:" + place.phone, phone.lastOutside().getDataString());

		String recents = HTTPGet.recentQuery(Phone.location());
		assertTrue(recents, recents.contains("\"itemid\":\"" + place.itemid + "\"") && recents.contains("\"action\":\"call\""));
		phone.tap("business_address");
		assertEquals(Intent.ACTION_VIEW, phone.lastOutside().getAction());
		// The maps intent gives the phone's latitude,longitude as the start and the place's
		// address string as the destination, each URI-encoded.
		assertEquals("http://maps.google.com/maps?saddr=" + Uri.encode(Phone.location().latitude + "," + Phone.location().longitude) + "&daddr=" + Uri.encode(place.address.toString()),
				phone.lastOutside().getDataString());
		recents = HTTPGet.recentQuery(Phone.location());
		assertTrue(recents, recents.contains("\"itemid\":\"" + place.itemid + "\"") && recents.contains("\"action\":\"map\""));

		phone.tap("share");
		assertEquals(Intent.ACTION_CHOOSER, phone.lastOutside().getAction());
		Intent share = phone.lastOutside().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text puts name, phone and street each on its own line, then city and state,
		// and ends with the place's shared link, the same form that aSharedLinkOpensItsPlace
		// opens.
		assertEquals(place.name + "\n" + place.phone + "\n" + place.address.address1 + "\n" + place.address.city + ", " + place.address.state + "\n"
				+ "http://localhost/place/" + place.itemid + "/utm_source=android\n", share.getStringExtra(Intent.EXTRA_TEXT));

		phone.tap("bookmark");
		assertEquals(place.name + " bookmarked successfully.", ShadowToast.getTextOfLatestToast());
		assertTrue(HTTPGet.bookmarkQuery(Phone.location()).contains("\"itemid\":\"" + place.itemid + "\""));

		phone.tap("business_thumbs_up");
		assertEquals(place.name + " Successfully Liked", ShadowToast.getTextOfLatestToast());
		// Each vote is confirmed by reading the place's item_state back from the server, so the
		// dislike must replace the earlier like.
		assertEquals(Business.ITEM_STATE.like, details(place.itemid).item_state);
		phone.tap("business_thumbs_down");
		assertEquals(place.name + " Successfully Disliked", ShadowToast.getTextOfLatestToast());
		assertEquals(Business.ITEM_STATE.dislike, details(place.itemid).item_state);

		// with the server out of reach, the toasts say that nothing was done
		AlfredApp.BASE_URL = "http://localhost:9";
		phone.tap("bookmark");
		assertEquals(place.name + " could not be bookmarked.", ShadowToast.getTextOfLatestToast());
		phone.tap("business_thumbs_up");
		assertEquals(place.name + " could not be liked", ShadowToast.getTextOfLatestToast());
	}
}
