/*
 * Holds one place as the app uses it: address, Location, flags, images, contact and web links,
 * ratings and votes, good and bad points, hours, the user's like state, intents and a loaded
 * Bitmap. One full constructor fills every field, and toString prints them all. A static slot
 * keeps one instance that any code can reach.
 */
package com.ixlazo.alfred.data;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

public class Business {
	public String itemid;
	/**
	 * Kept as a string, not a number, so it is shown as received.
	 */
	public String distance;
	public Address address;
	public Flag flags;
	/**
	 * Two URL-like strings side by side; the Bitmap in photo is held separately.
	 */
	public String image, image_small;
	public Location location;
	public String name;
	public String phone;
	public String place_url;
	public double avg_rating;
	/**
	 * score is set through the full constructor next to reviews_count, but toString prints it only
	 * near the end.
	 */
	public int reviews_count, score;
	public String category;
	public String price;
	public String website, why_recommended;
	/**
	 * Each array may be null; toString prints them through Arrays.toString, so null shows as
	 * "null".
	 */
	public String[] what_is_good, what_is_bad, what_is_tossup;
	/**
	 * A string, while total_votes right after it is an int.
	 */
	public String liked_votes;
	public int total_votes;
	/**
	 * Defaults to null, not none, when the object is built with the empty constructor.
	 */
	public ITEM_STATE item_state;
	
	public String menu_url;
	public String open_hours;
	/**
	 * A separate field from Flag.open_label; each is set on its own.
	 */
	public String open_label;
	public String hours;
	public String current_hours;
	
	public WebService web_services;
	
	public Intent intent;
	/**
	 * Kept next to the single intent, and the constructor sets both independently.
	 */
	public List<Intent> intents;
	/**
	 * A decoded image held in memory; toString prints only the Bitmap's default text, not its
	 * pixels.
	 */
	public Bitmap photo;

	/**
	 * Static and shared by the whole process, so it holds at most one Business at a time, and
	 * whoever writes it last wins.
	 */
	public static Business mBusiness;

	public Business() {
	}
	
	
	/**
	 * Parameter order does not follow field order: what_is_bad and what_is_tossup come after
	 * liked_votes and total_votes, and score comes after current_hours, so check positions when
	 * calling it.
	 */
	public Business(String itemid, Address address, Flag flags, String image, String image_small, Location location, String name, String phone, String place_url, double avg_rating, int reviews_count, String category, String price, String website,
			String[] what_is_good, String liked_votes, int total_votes, String[] what_is_bad, String[] what_is_tossup, String menu_url, String hours, String current_hours, int score, String distance,
			String why_recommended, ITEM_STATE item_state, WebService web_services, Intent intent, List<Intent> intents, Bitmap photo) {
		super();
		this.itemid = itemid;
		this.address = address;
		this.flags = flags;
		this.image = image;
		this.image_small = image_small;
		this.location = location;
		this.name = name;
		this.phone = phone;
		this.place_url = place_url;
		this.avg_rating = avg_rating;
		this.reviews_count = reviews_count;
		this.category = category;
		this.price = price;
		this.website = website;
		this.what_is_good = what_is_good;
		this.liked_votes = liked_votes;
		this.total_votes = total_votes;
		this.what_is_bad = what_is_bad;
		this.what_is_tossup = what_is_tossup;
		this.menu_url = menu_url;
		this.hours = hours;
		this.current_hours = current_hours;
		this.score = score;
		this.distance = distance;
		this.why_recommended = why_recommended;
		this.item_state = item_state;
		this.web_services = web_services;
		this.intent = intent;
		this.intents = intents;
		this.photo = photo;
	}
	
	@Override
	public String toString() {
		return "Business [itemid=" + itemid + ", address=" + address + ", flags=" + flags + ", image=" + image + ", image_small=" + image_small + ", location=" + location + ", name=" + name + ", phone=" + phone
				+ ", place_url=" + place_url + ", avg_rating=" + avg_rating + ", reviews_count=" + reviews_count + ", category=" + category + ", price=" + price + ", website=" + website + ", what_is_good="
				+ Arrays.toString(what_is_good) + ", liked_votes=" + liked_votes + ", total_votes=" + total_votes + ", what_is_bad=" + Arrays.toString(what_is_bad) + ", what_is_tossup="
				+ Arrays.toString(what_is_tossup) + ", menu_url=" + menu_url + ", hours=" + hours + ", current_hours=" + current_hours + ", score=" + score + ", distance=" + distance + ", why_recommended="
				+ why_recommended + ", item_state=" + item_state + ", web_services=" + web_services + ", intent=" + intent + ", intents=" + intents + ", photo=" + photo + "]";
	}
	
	/**
	 * Lower-case constants, so valueOf needs the exact names none, like or dislike.
	 */
	public enum ITEM_STATE {
		none, like, dislike
	}
	
}
