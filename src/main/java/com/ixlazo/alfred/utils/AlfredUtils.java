/*
 * Static helpers shared across the app's screens: lookup tables from intent or channel ids, PNG
 * names and price strings to drawable resources or server price ids; click wiring that starts
 * Android intents and runs HTTPGet calls on AsyncTask threads; unit, geo and JSON conversions; and
 * handling of server responses and user authentication. The lookup maps are built once in the
 * static initializer, and setPriceIds can later replace the two price maps that getPriceId and
 * getPriceFromId read. The dp scale and the Gson instance are created on first use and then
 * reused. doUserAuth writes static fields of AlfredApp that other code reads afterwards, and the
 * click handlers report their outcome through toasts rather than return values.
 */
package com.ixlazo.alfred.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.R;
import com.ixlazo.alfred.activity.DashboardActivity;
import com.ixlazo.alfred.activity.IdeasActivity;
import com.ixlazo.alfred.activity.SettingsActivity;
import com.ixlazo.alfred.activity.profile.ProfileTabActivity;
import com.ixlazo.alfred.activity.search.SearchActivity;
import com.ixlazo.alfred.activity.teach.v2.TeachInitActivityV2;
import com.ixlazo.alfred.activity.view.impl.AnimatedAlfredImageView;
import com.ixlazo.alfred.activity.view.impl.FeedbackProgressDialog;
import com.ixlazo.alfred.activity.view.impl.MessageDialog;
import com.ixlazo.alfred.comms.HTTPGet;
import com.ixlazo.alfred.comms.data.GenericResponse;
import com.ixlazo.alfred.comms.data.ResponseConstants;
import com.ixlazo.alfred.comms.data.impl.UserAuthResponse;
import com.ixlazo.alfred.data.Business;
import com.ixlazo.alfred.data.Channel;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.data.Location;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlfredUtils {
	private static final String TAG = AlfredUtils.class.getSimpleName();

	/**
	 * Created lazily by getGson and then shared by both convertJSONToObject overloads, so no Gson
	 * is built until JSON is first parsed.
	 */
	private static Gson gson;
	public static final String QUICK_PICKS_NEW_DATA_AVIALABLE = "QuickPicksNewData";
	public static final String QUICK_PICKS_MORE_DATA_AVIALABLE = "QuickPicksMoreData";
	public static final String BUSINESS_CHOICE = "businessChoice";
	public static final String BUSINESS_CHOICE_ID = "businessChoiceId";
	public static final String FILTER_MORE_CHOICE = "filterMoreChoice";
	public static final String IDEA_CHOICE = "ideaChoice";
	public static final String IS_NEW_USER = "isNewUser";

	public static final String RECENT_ACTION_CALL = "call";
	public static final String RECENT_ACTION_MAP = "map";

	public static Typeface FONT_CHUNK;

	/* Errors */
	public static final int SETTINGS_REQUEST = 200;
	public static final int RETURN_GALLERY_POSITION = 99;
	public static final String PRIVACY_ACCEPTED = "privacyAccepted";
	public static final String HAS_RATED_APP = "hasRatedApp";
	public static final String CURRENT_GALLERY_POSITION = "currentGalleryPosition";
	/**
	 * SOFT_ERROR and HARD_ERROR are compared with the last decimal digit of a response code in
	 * checkError, not with the whole code: for example 431 % 10 = 1 matches HARD_ERROR.
	 */
	private static final int SOFT_ERROR = 0;
	private static final int HARD_ERROR = 1;
	/**
	 * This id is a key in intentActionBar and channelIcon only, so the action-bar and channel-icon
	 * lookups resolve it, while the silhouette, ribbon, divider and question lookups do not.
	 */
	public static final String QUICK_PICKS_ID = "s1x0000009";

	/* Other */
	public static final String FORCE_MANUAL_LOCATION = "forceManualLocation";

	/* Teach Types */
	public static final String TEACH_FROM_INIT = "teachFromInit";
	public static final String TEACH_FROM_TYPE_1 = "teachFromType1";
	public static final String TEACH_FROM_TYPE_2 = "teachFromType2";

	/* Like/Dislike */
	public static final String LIKE = "like";
	public static final String DISLIKE = "dislike";

	/* Conditionals */
	public static final String IS_QUICK_PICK = "isQuickPick";

	/* Persistance */
	public static final String TEACH_MINI = "teachMini";

	/* Location Utils */
	public static final String TRACE_FROM = "traceFrom";
	public static final String HERE = "Here";

	public static final String APP = "app";
	public static final String ANDROID = "android";

	public static final String DEST_LOC_HERE = "dest_loc=here";

	public static final double DEFAULT_DEST_RADIUS = 3;

	public static String LOCATION_FAILURE = "locaitonFailure";

	/* A map of image names to IDs */
	private static Map<String, Integer> images = new HashMap<String, Integer>();

	public static final String DOLLAR_SIGN_ONE = "$";
	public static final String DOLLAR_SIGN_TWO = "$$";
	public static final String DOLLAR_SIGN_THREE = "$$$";
	public static final String DOLLAR_SIGN_FOUR = "$$$$";
	/**
	 * -1 marks "not read yet"; convertDpToPx replaces it with the display density on its first
	 * call and reuses that value afterwards.
	 */
	private static float scale = -1;
	/**
	 * The reference is final but the contents are not: the static block seeds four pairs and
	 * setPriceIds clears and refills the map at runtime.
	 */
	private static final Map<String, String> prices;
	/**
	 * Kept as the inverse of prices (server id back to dollar string); setPriceIds rebuilds both
	 * maps together so the two directions stay in step.
	 */
	private static final Map<String, String> reversePrice;

	private static Map<String, Integer> intentSiluhettes;
	private static Map<String, Integer> intentActionBar;
	/**
	 * "0" is also a key in intentActionBar, so passing SEARCH_ID to setNavigation shows the same
	 * icon as the quick-picks ids.
	 */
	public static String SEARCH_ID = "0";
	private static Map<String, Integer> intentRibbons;
	private static Map<String, Integer> intentDivider;
	private static Map<String, Integer> channelIcon;
	private static Map<String, Integer> questionIcons;

	public static final String BECAUSE_YOU_MIGHT_LIKE_A_SURPISE = "Because you might like a surprise.";

	public static final String BECAUSE_I_THOUGHT_YOU_MIGHT_LIKE_A_SURPISE = "Because I thought you might like a surprise.";
	static {
		// Runs once when the class loads and fills every lookup table before any helper can read
		// it. The intent-id maps share the same eight ids, and intentActionBar and channelIcon
		// also cover the two quick-picks ids (intentActionBar additionally covers "0"). The
		// int-returning lookups unbox the result of Map.get, so an id absent from the map they use
		// throws NullPointerException rather than returning a default.
		intentSiluhettes = new HashMap<String, Integer>();

		images.put("breakfast.png", R.drawable.image_ideas_breakfast);
		images.put("brunch.png", R.drawable.image_ideas_brunch);
		images.put("coffee.png", R.drawable.image_ideas_coffeandtea);
		images.put("dessert.png", R.drawable.image_ideas_dessert);
		images.put("dinner.png", R.drawable.image_ideas_dinner);
		images.put("drinks.png", R.drawable.image_ideas_drinks);
		images.put("lunch.png", R.drawable.image_ideas_lunch);
		images.put("nightlife.png", R.drawable.image_ideas_nightlife);
		images.put("quickpicks.png", R.drawable.image_ideas_quickpicks);

		prices = new HashMap<String, String>();
		// These starting pairs apply only until setPriceIds replaces them; reversePrice below must
		// hold the same pairs inverted.
		prices.put(DOLLAR_SIGN_ONE, "c10000002K");
		prices.put(DOLLAR_SIGN_TWO, "c10000002L");
		prices.put(DOLLAR_SIGN_THREE, "c10000002M");
		prices.put(DOLLAR_SIGN_FOUR, "c10000002N");

		reversePrice = new HashMap<String, String>();
		reversePrice.put("c10000002K", DOLLAR_SIGN_ONE);
		reversePrice.put("c10000002L", DOLLAR_SIGN_TWO);
		reversePrice.put("c10000002M", DOLLAR_SIGN_THREE);
		reversePrice.put("c10000002N", DOLLAR_SIGN_FOUR);

		intentSiluhettes.put("s1x0000003", R.drawable.callout_icon_breakfast);
		intentSiluhettes.put("s1x0000004", R.drawable.callout_icon_brunch);
		intentSiluhettes.put("s1x0000006", R.drawable.callout_icon_coffetea);
		intentSiluhettes.put("s1x0000007", R.drawable.callout_icon_dessert);
		intentSiluhettes.put("s1x0000001", R.drawable.callout_icon_dinner);
		intentSiluhettes.put("s1x0000008", R.drawable.callout_icon_drinks);
		intentSiluhettes.put("s1x0000002", R.drawable.callout_icon_lunch);
		intentSiluhettes.put("s1x0000005", R.drawable.callout_icon_nightlife);

		intentActionBar = new HashMap<String, Integer>();
		intentActionBar.put("s1x0000003", R.drawable.action_bar_icon_breakfast);
		intentActionBar.put("s1x0000004", R.drawable.action_bar_icon_brunch);
		intentActionBar.put("s1x0000006", R.drawable.action_bar_icon_coffetea);
		intentActionBar.put("s1x0000007", R.drawable.action_bar_icon_dessert);
		intentActionBar.put("s1x0000001", R.drawable.action_bar_icon_dinner);
		intentActionBar.put("s1x0000008", R.drawable.action_bar_icon_drinks);
		intentActionBar.put("s1x0000002", R.drawable.action_bar_icon_lunch);
		intentActionBar.put("s1x0000005", R.drawable.action_bar_icon_nightlife);
		intentActionBar.put("s1x0000009", R.drawable.action_bar_icon_quicktips);
		intentActionBar.put("s1x0000000", R.drawable.action_bar_icon_quicktips);
		intentActionBar.put("0", R.drawable.action_bar_icon_quicktips);

		intentRibbons = new HashMap<String, Integer>();
		intentRibbons.put("s1x0000003", R.drawable.ribbon_breakfast);
		intentRibbons.put("s1x0000004", R.drawable.ribbon_brunch);
		intentRibbons.put("s1x0000006", R.drawable.ribbon_coffeandtea);
		intentRibbons.put("s1x0000007", R.drawable.ribbon_dessert);
		intentRibbons.put("s1x0000001", R.drawable.ribbon_dinner);
		intentRibbons.put("s1x0000008", R.drawable.ribbon_drinks);
		intentRibbons.put("s1x0000002", R.drawable.ribbon_lunch);
		intentRibbons.put("s1x0000005", R.drawable.ribbon_nightlife);

		intentDivider = new HashMap<String, Integer>();
		intentDivider.put("s1x0000003", R.drawable.intent_divider_breakfast);
		intentDivider.put("s1x0000004", R.drawable.intent_divider_brunch);
		intentDivider.put("s1x0000006", R.drawable.intent_divider_cafe);
		intentDivider.put("s1x0000007", R.drawable.intent_divider_dessert);
		intentDivider.put("s1x0000001", R.drawable.intent_divider_dinner);
		intentDivider.put("s1x0000008", R.drawable.intent_divider_drinks);
		intentDivider.put("s1x0000002", R.drawable.intent_divider_lunch);
		intentDivider.put("s1x0000005", R.drawable.intent_divider_nightlife);

		channelIcon = new HashMap<String, Integer>();
		channelIcon.put("s1x0000003", R.drawable.ideas_breakfast);
		channelIcon.put("s1x0000004", R.drawable.ideas_brunch);
		channelIcon.put("s1x0000006", R.drawable.ideas_coffeandtea);
		channelIcon.put("s1x0000007", R.drawable.ideas_essert);
		channelIcon.put("s1x0000001", R.drawable.ideas_dinner);
		channelIcon.put("s1x0000008", R.drawable.ideas_drinks);
		channelIcon.put("s1x0000002", R.drawable.ideas_lunch);
		channelIcon.put("s1x0000005", R.drawable.ideas_nightlife);
		channelIcon.put("s1x0000009", R.drawable.ideas_quickpicks);
		channelIcon.put("s1x0000000", R.drawable.ideas_quickpicks);

		questionIcons = new HashMap<String, Integer>();
		questionIcons.put("s1x0000003", R.drawable.q_icon_breakfast);
		questionIcons.put("s1x0000004", R.drawable.q_icon_brunch);
		questionIcons.put("s1x0000006", R.drawable.q_icon_coffeandtea);
		questionIcons.put("s1x0000007", R.drawable.q_icon_dessert);
		questionIcons.put("s1x0000001", R.drawable.q_icon_dinner);
		questionIcons.put("s1x0000008", R.drawable.q_icon_drinks);
		questionIcons.put("s1x0000002", R.drawable.q_icon_lunch);
		questionIcons.put("s1x0000005", R.drawable.q_icon_nightlife);
	}

	public static String timeAsString(Date date) {
		// The date is formatted, and the appended day of week (1 to 7, Sunday is 1) is the
		// date's, or today's when no date is passed. A new formatter is made on each call
		// because SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss:SSS_Z");
		Calendar day = Calendar.getInstance();
		if (date != null)
			day.setTime(date);
		return df.format(date == null ? new Date(System.currentTimeMillis())
				: date)
				+ "_" + day.get(Calendar.DAY_OF_WEEK);
	}

	public static String currentTimeAsString() {
		// Passing null makes timeAsString take both the formatted stamp and the weekday suffix
		// from the current moment.
		return timeAsString(null);
	}

	/**
	 * Returns an image ID from a PNG file name
	 * 
	 * @param name
	 *            Name of the PNG such as "power.png"
	 * @return Image ID
	 */
	public static int getImageIdFromName(String name) {
		// Keys are the nine PNG names put in images by the static block; any other name, or null,
		// makes get return null and the unboxing to int throws NullPointerException.
		return images.get(name);
	}

	/**
	 * Convert a DP to a Pixel
	 * 
	 * @param dp
	 *            The DP to convert
	 * @return The DP in pixels
	 */
	public static int convertDpToPx(int dp) {
		// Get the screen's density scale
		if (scale < 0) {
			// The density comes from the system resources rather than from a Context, and is read
			// once and cached in scale for every later call.
			scale = Resources.getSystem().getDisplayMetrics().density;
		}
		// Adding 0.5 before the int cast rounds to the nearest pixel: with density 1.5, dp 3 gives
		// 3 * 1.5 + 0.5 = 5.0, so 5 px, while dp 1 gives 2.0, so 2 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Capitalizes each word in a string
	 */
	public static String capitalizeFirstLetterOfEachWord(String str) {
		// Splits on single spaces and re-joins with a space after every word, so "hot dog" becomes
		// "Hot Dog " with a trailing space. Each word must have at least one character for
		// substring(0, 1).
		String[] split = str.split(" ");
		StringBuilder builder = new StringBuilder();
		for (String curWord : split) {
			builder.append(curWord.substring(0, 1).toUpperCase()
					+ curWord.substring(1) + " ");
		}
		return builder.toString();
	}

	public static void setPriceIds(Map<String, String> tempPrices) {
		// Both maps are replaced wholesale, so ids from the previous set are not kept. If two
		// prices in tempPrices share the same id, reversePrice keeps whichever entry the iteration
		// reaches last.
		prices.clear();
		prices.putAll(tempPrices);

		reversePrice.clear();
		for (Map.Entry<String, String> curEntry : tempPrices.entrySet()) {
			reversePrice.put(curEntry.getValue(), curEntry.getKey());
		}

		Log.d(TAG, "Prices set: " + prices);
	}

	public static String getPriceId(String price) {
		// Returns null for any string that is not a key of the current price map.
		return prices.get(price);
	}

	public static String getPriceFromId(String priceId) {
		// Returns null for an id that setPriceIds (or the static block) did not register.
		return reversePrice.get(priceId);
	}

	public static int convertPriceWithBackground(String price) {
		// price must not be null because equals is called on it; any string other than the four
		// dollar constants falls back to the one-dollar drawable.
		return price.equals(DOLLAR_SIGN_ONE) ? R.drawable.dollar_one_w_background
				: price.equals(DOLLAR_SIGN_TWO) ? R.drawable.dollar_two_w_background
						: price.equals(DOLLAR_SIGN_THREE) ? R.drawable.dollar_three_w_background
								: price.equals(DOLLAR_SIGN_FOUR) ? R.drawable.dollar_four_w_background
										: R.drawable.dollar_one_w_background;
	}

	public static int convertPriceDarkBackground(String price) {
		return price.equals(DOLLAR_SIGN_ONE) ? R.drawable.dollar_one_darkbackground
				: price.equals(DOLLAR_SIGN_TWO) ? R.drawable.dollar_two_darkbackground
						: price.equals(DOLLAR_SIGN_THREE) ? R.drawable.dollar_three_darkbackground
								: price.equals(DOLLAR_SIGN_FOUR) ? R.drawable.dollar_four_darkbackground
										: R.drawable.dollar_one_darkbackground;
	}

	public static int convertPriceWithoutBackground(String price) {
		return price.equals(DOLLAR_SIGN_ONE) ? R.drawable.dollar_one_wo_background
				: price.equals(DOLLAR_SIGN_TWO) ? R.drawable.dollar_two_wo_background
						: price.equals(DOLLAR_SIGN_THREE) ? R.drawable.dollar_three_wo_background
								: price.equals(DOLLAR_SIGN_FOUR) ? R.drawable.dollar_four_wo_background
										: R.drawable.dollar_one_wo_background;
	}

	public static int convertScoreLight(int score) {
		// Bands: 85 and up picks blue, 65 to 84 picks green, 55 to 64 orange, and anything lower,
		// including negative scores, red. A score of 70 therefore selects the green
		// light-background silhouette.
		return (score >= 85) ? R.drawable.alfred_siluette_blue_light_backgound
				: (score < 85 && score >= 75) ? R.drawable.alfred_siluette_green_light_backgound
						: (score < 75 && score >= 65) ? R.drawable.alfred_siluette_green_light_backgound
								: (score < 65 && score >= 55) ? R.drawable.alfred_siluette_orange_light_backgound
										: R.drawable.alfred_siluette_red_light_backgound;
	}

	public static int convertScoreDark(int score) {
		// Uses the same bands as convertScoreLight, only with the dark-background drawables.
		return (score >= 85) ? R.drawable.alfred_siluette_blue_dark_backgound
				: (score < 85 && score >= 75) ? R.drawable.alfred_siluette_green_dark_backgound
						: (score < 75 && score >= 65) ? R.drawable.alfred_siluette_green_dark_backgound
								: (score < 65 && score >= 55) ? R.drawable.alfred_siluette_orange_dark_backgound
										: R.drawable.alfred_siluette_red_dark_backgound;
	}

	public static int convertScoreCallout(int score) {
		// Five bands checked from the top down: 85+ blue, 75–84 green, 65–74 yellow, 55–64 orange,
		// below 55 red. For example 70 fails the first two tests and lands on yellow.
		return (score >= 85) ? R.drawable.new_call_out_alfred_blue
				: (score < 85 && score >= 75) ? R.drawable.new_call_out_alfred_green
						: (score < 75 && score >= 65) ? R.drawable.new_call_out_alfred_yellow
								: (score < 65 && score >= 55) ? R.drawable.new_call_out_alfred_orange
										: R.drawable.new_call_out_alfred_red;
	}

	public static int convertScoreCardBackground(int score) {
		// Same five bands as convertScoreCallout, mapped to the upper part of the card.
		return (score >= 85) ? R.drawable.card_blue_upper_part
				: (score < 85 && score >= 75) ? R.drawable.card_green_upper_part
						: (score < 75 && score >= 65) ? R.drawable.card_yellow_upper_part
								: (score < 65 && score >= 55) ? R.drawable.card_orange_upper_part
										: R.drawable.card_red_upper_part;
	}

	public static Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public static <T> T convertJSONToObject(String json, Class<T> classOfT) {
		// Parses the text into a new instance of classOfT using the shared Gson from getGson.
		return getGson().fromJson(json, classOfT);
	}

	public static <T> T convertJSONToObject(Message msg, Class<T> classOfT) {
		// msg.obj is turned into text with String.valueOf, so a non-String payload is parsed from
		// its toString output.
		return getGson().fromJson(String.valueOf(msg.obj), classOfT);
	}

	/**
	 * Builds an ARGB_8888 bitmap the size of the source, paints an opaque rounded rectangle as a
	 * mask, then draws the source over it. Declared synchronized, so calls from different threads
	 * run one at a time on the class lock.
	 */
	public static synchronized Bitmap getRoundedCornerBitmap(SoftReference<Bitmap> sftBitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(sftBitmap.get()
				.getWidth(), sftBitmap.get()
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, sftBitmap.get()
				.getWidth(), sftBitmap.get()
				.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		// Clears the new canvas to fully transparent so the corners outside the rounded rectangle
		// stay see-through in the output.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps source pixels only where the mask is already drawn, which cuts the source
		// to the rounded shape; the mask colour itself does not show.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(sftBitmap.get(), rect, rect, paint);

		return output;
	}

	public static synchronized Bitmap getRoundedCornerBitmap(final Drawable drawable) {
		// The drawable must be a BitmapDrawable or the cast throws ClassCastException; the corner
		// radius is fixed at 10 pixels.
		return getRoundedCornerBitmap(new SoftReference<Bitmap>(((BitmapDrawable) drawable).getBitmap()), 10);
	}

	/**
	 * Looks up four button views inside view by fixed ids and attaches a click listener to each.
	 * Every handler logs a Flurry event, and the call and directions handlers also record the
	 * action through addToRecent with the given location.
	 */
	public static void createQuickActions(final Activity activity, final Location location,
			final Business business, View view) {
		ImageView callIV = (ImageView) view.findViewById(R.id.call);
		callIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Uri callUri = Uri.parse("tel:" + business.phone);
				activity.startActivity(new Intent(Intent.ACTION_DIAL, callUri));
				// The recent entry is recorded after the dialer intent starts, on a background
				// task, so a failed record does not stop the dial.
				addToRecent(location, business.itemid, RECENT_ACTION_CALL);
				// Flurry Event
				FlurryAgent.logEvent("actions_call");
			}
		});

		ImageView directionsIV = (ImageView) view.findViewById(R.id.directions);
		directionsIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String dAddr = business.address.toString();
				String sAddr = "";

				// The coordinates are used as the start point only when both latitude and
				// longitude are nonzero; otherwise the user-readable destination text is sent
				// instead.
				if (location.latitude != 0 && location.longitude != 0) {
					sAddr = location.latitude + "," + location.longitude;
				} else {
					sAddr = location.userReadableDest.toString();
				}

				// The addresses are encoded, so spaces or an '&' in them stay in their parameter.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("http://maps.google.com/maps?" + "saddr=" + Uri.encode(sAddr) + "&daddr=" + Uri.encode(dAddr)));
				activity.startActivity(intent);
				addToRecent(location, business.itemid, RECENT_ACTION_MAP);
				// Flurry Event
				FlurryAgent.logEvent("actions_directions");
			}
		});

		ImageView shareIV = (ImageView) view.findViewById(R.id.share);
		shareIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing a Location via Alfred");
				// The shared text is four lines: name, phone, street plus city and state, and
				// BASE_URL followed by place_url and a utm_source suffix set to ANDROID.
				shareIntent.putExtra(Intent.EXTRA_TEXT,
						new StringBuilder().append(business.name)
								.append("\n")
								.toString()
								+ new StringBuilder().append(business.phone)
										.append("\n")
										.toString()
								+ new StringBuilder().append(business.address.address1)
										.append("\n")
										.append(business.address.city)
										.append(", ")
										.append(business.address.state)
										.append("\n")
										.toString()
								+ new StringBuilder().append(AlfredApp.BASE_URL)
										.append(business.place_url)
										.append("/utm_source=")
										.append(ANDROID)
										.append("\n")
										.toString());
				activity.startActivity(Intent.createChooser(shareIntent, "Share via"));
				// Flurry Event
				FlurryAgent.logEvent("actions_share");
			}
		});

		ImageView bookmarkIV = (ImageView) view.findViewById(R.id.bookmark);
		bookmarkIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This first toast shows at once; a second toast with the outcome follows when the
				// background request ends.
				Toast.makeText(activity, "Bookmarking " + business.name + "...", Toast.LENGTH_SHORT)
						.show();
				new AsyncTask<Void, Void, Boolean>() {
					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							// Runs off the main thread; any exception is printed and turned into
							// false, which onPostExecute turns into the failure text.
							HTTPGet.bookmarkCreate(business.itemid);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						super.onPostExecute(result);
						// The toast tells whether the request reached the server.
						Toast.makeText(activity,
								new StringBuilder().append(business.name)
										.append(result ? " bookmarked successfully." : " could not be bookmarked.")
										.toString(),
								Toast.LENGTH_SHORT)
								.show();
					}
				}.execute();
				// Flurry Event
				FlurryAgent.logEvent("actions_bookmark");
			}
		});
	}

	/**
	 * Fire-and-forget: the request runs on an AsyncTask, exceptions are only printed, and the
	 * caller gets no signal of success or failure.
	 */
	public static void addToRecent(final Location location, final String itemid, final String action) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					HTTPGet.recentCreate(location, itemid, action);
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		}.execute();
	}

	/**
	 * Returns the first Geocoder match for the point, or null when there is none or anything
	 * fails. The inner catch leaves the list empty, and the outer catch swallows errors from
	 * anywhere else in the lookup, so callers must handle null.
	 */
	public static Address convertLocationToAddress(Context context, android.location.Location curLoc) {
		Address address = null;

		try {
			Geocoder geocode = new Geocoder(context);

			List<Address> addresses = new ArrayList<Address>();
			try {
				// maxResults is 1, so at most one address is ever asked for.
				addresses = geocode.getFromLocation(curLoc.getLatitude(), curLoc.getLongitude(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (!addresses.isEmpty()) {
				address = addresses.get(0);
			}
		} catch (Exception e) {

		}

		return (address);
	}

	/**
	 * Finds the thumbs-up and thumbs-down views by their fixed ids inside view and hands them to
	 * the overload below.
	 */
	public static void setupVoteButtons(final AnimatedAlfredImageView alfred, View view, final Business business) {
		setupVoteButtons(alfred, (ImageView) view.findViewById(R.id.business_thumbs_up),
				(ImageView) view.findViewById(R.id.business_thumbs_down), business);
	}

	/**
	 * Thumbs-up animates alfred and sends a LIKE vote; thumbs-down sends DISLIKE with no
	 * animation. Both read the app's last known location on the background thread at click time
	 * and show a toast with the result.
	 */
	public static void setupVoteButtons(final AnimatedAlfredImageView alfred, final ImageView thumbsUp,
			final ImageView thumbsDown, final Business business) {
		thumbsUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flurry Event
				FlurryAgent.logEvent("actions_thumbsup");
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected void onPreExecute() {
						super.onPreExecute();
						// alfred may be null, in which case the vote is sent without the
						// animation; onPreExecute runs on the UI thread before the request starts.
						if (alfred != null) {
							alfred.happy();
						}
					}

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							HTTPGet.vote(AlfredApp.getInstance()
									.getLastKnownLocation(), business.itemid, LIKE);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// The toast tells whether the vote reached the server.
						Toast.makeText(thumbsUp.getContext(),
								business.name + (result ? " Successfully Liked" : " could not be liked"),
								Toast.LENGTH_SHORT)
								.show();
						super.onPostExecute(result);
					}

				}.execute();
			}
		});
		thumbsDown.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flurry Event
				FlurryAgent.logEvent("actions_thumbsdown");
				new AsyncTask<Void, Void, Boolean>() {

					@Override
					protected Boolean doInBackground(Void... params) {
						try {
							HTTPGet.vote(AlfredApp.getInstance()
									.getLastKnownLocation(), business.itemid, DISLIKE);
						} catch (Exception e) {
							e.printStackTrace();
							return false;
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result) {
						// The toast uses the button's own context, so no Activity reference has to
						// be passed in.
						Toast.makeText(thumbsDown.getContext(),
								business.name + (result ? " Successfully Disliked" : " could not be disliked"),
								Toast.LENGTH_SHORT)
								.show();
						super.onPostExecute(result);
					}

				}.execute();
			}
		});
	}

	/**
	 * Maps the five generic menu ids to their screens and logs a Flurry event per choice; any
	 * other item id leaves intent null and nothing happens.
	 */
	public static void onOptionsItemSelected(Activity activity, MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case R.id.generic_menu_ideas:
			intent = new Intent(activity, IdeasActivity.class);
			FlurryAgent.logEvent("hardwaremenu_tap_ideas");
			break;
		case R.id.generic_menu_teach:
			intent = new Intent(activity, TeachInitActivityV2.class);
			FlurryAgent.logEvent("hardwaremenu_tap_teach");
			break;
		case R.id.generic_menu_profile:
			intent = new Intent(activity, ProfileTabActivity.class);
			FlurryAgent.logEvent("hardwaremenu_tap_profile");
			break;
		case R.id.generic_menu_find:
			intent = new Intent(activity, SearchActivity.class);
			FlurryAgent.logEvent("hardwaremenu_tap_find");
			break;
		case R.id.generic_menu_settings:
			intent = new Intent(activity, SettingsActivity.class);
			FlurryAgent.logEvent("hardwaremenu_tap_settings");
			break;
		}

		if (intent != null) {
			activity.startActivity(intent);
			// The current screen is finished unless it is the dashboard, so menu navigation
			// replaces the screen and the dashboard stays underneath the new one.
			if (!(activity instanceof DashboardActivity)) {
				activity.finish();
			}
		}
	}

	/**
	 * Captures the window's drawing cache on the UI thread, then an AsyncTask shows a progress
	 * dialog, saves the screenshot to the media store, builds an email intent with device and app
	 * details, and finally dismisses the dialog and opens a chooser. Exceptions thrown while
	 * setting this up are logged and no dialog appears.
	 */
	public static void goFeedback(final Activity activity) {
		try {
			View v = activity.getWindow()
					.getDecorView();
			// Build a bitmap
			v.setDrawingCacheEnabled(true);
			// Captured before the task starts because the drawing cache must be read on the UI
			// thread; the bitmap then reaches doInBackground as params[0].
			final Bitmap image = v.getDrawingCache();

			final FeedbackProgressDialog fpd = new FeedbackProgressDialog(activity);

			new AsyncTask<Bitmap, Void, Intent>() {
				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// The dialog is given a reference to this task before it is shown.
					fpd.task = this;
					fpd.show();
				}

				@Override
				protected Intent doInBackground(Bitmap... params) {
					// Add image
					Uri screenshotUri = null;
					try {
						// Any exception while saving or parsing the stored image path leaves
						// screenshotUri null, and the email then goes out as plain text without an
						// attachment.
						String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
								params[0], "Alfred Screenshot " + System.currentTimeMillis(), null);
						Log.d(TAG, "PATH: " + path);
						screenshotUri = Uri.parse(path);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// These lines form the diagnostic footer appended under the separator in the
					// email body.
					String uidLine = "UID: " + AlfredApp.uid() + "\n";
					String didLine = "DID: " + AlfredApp.did + "\n";
					String modelLine = "Model: " + Build.MODEL + "\n";
					String productLine = "Product: " + Build.PRODUCT + "\n";
					String releaseLine = "Release: " + Build.VERSION.RELEASE + "\n";

					String versionLine = "App Version: " + AlfredUtils.getClientVersion(activity) + "\n";

					// Last requested URL, Base64 encoded, behind a "9" marker
					String lastUrlLine = "9" + Base64.encodeToString(HTTPGet.LAST_URL.getBytes(), Base64.DEFAULT);

					// Send email
					final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
							activity.getResources().getStringArray(R.array.feedback_email_addresses));
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Alfred Feedback [Android]");
					emailIntent
							.putExtra(
									android.content.Intent.EXTRA_TEXT,
									"Any comments you would like to send?\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n------------------------------------------------------------\n"
											+ uidLine + didLine + modelLine + productLine + releaseLine + versionLine + lastUrlLine);

					// The MIME type follows the attachment: image/png when a screenshot was
					// stored, text/plain otherwise.
					if (screenshotUri != null) { // Set image
						emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
						emailIntent.setType("image/png");
					} else { // No Image
						emailIntent.setType("text/plain");
					}
					return emailIntent;

				}

				@Override
				protected void onPostExecute(Intent result) {
					super.onPostExecute(result);

					// Close
					fpd.dismiss();

					// Send
					if (result != null) {
						activity.startActivity(Intent.createChooser(result, "Send Feedback Email Using"));
					}
				}

			}.execute(image);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "", e);
		}
	}

	/**
	 * Inflates with a null parent, so layout parameters from the XML root are not applied; the
	 * caller attaches the view to a tab host.
	 */
	public static View createTabView(Context context, String text, int drawable) {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.tabs_bg, null);
		ImageView iv = (ImageView) view.findViewById(R.id.tabs_image);
		iv.setImageResource(drawable);
		TextView tv = (TextView) view.findViewById(R.id.tabs_text);
		tv.setText(text);
		return view;

	}

	public static void setNavigation(Activity activity, com.ixlazo.alfred.data.Intent intent) {
		// The capitalized name keeps the trailing space that capitalizeFirstLetterOfEachWord adds.
		setNavigation(activity, intent.id, capitalizeFirstLetterOfEachWord(intent.name));
	}

	public static void setNavigation(Activity activity, Channel channel) {
		// Prefers capitalCHName when it is non-null and non-empty, otherwise uses chname as it
		// stands.
		setNavigation(
				activity,
				channel.chid,
				(channel.capitalCHName != null && channel.capitalCHName.length() > 0) ? channel.capitalCHName
						: channel.chname);
	}

	public static void setNavigation(Activity activity, String icon, String text) {
		setNavigation((ImageView) activity.findViewById(R.id.action_bar_intent_icon), icon,
				(TextView) activity.findViewById(R.id.action_bar_intent_text), text);
	}

	public static void setNavigation(ImageView intentIcon, String icon, TextView intentText, String text) {
		// The icon id goes through intentActionBar, so only ids present there (the eight intent
		// ids, the two quick-picks ids and "0") avoid a NullPointerException on unboxing.
		intentIcon.setImageResource(convertChannelIdToImage(icon));
		intentText.setTypeface(Typeface.DEFAULT_BOLD);
		intentText.setText(text);
	}

	/**
	 * Returns the installed package's versionName, or "1.0" if the package manager cannot find
	 * this package.
	 */
	public static String getClientVersion(Context context) {
		String clientVersion = "1.0";
		try {
			clientVersion = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return clientVersion;
	}

	public static boolean doUserAuth(AlfredApp mAppState) throws Exception {
		// Authenticates with a zero location, the device model, the ANDROID platform name, the OS
		// release, Locale.US and the app version, then hands the parsed reply to the overload
		// below. Network or parse errors propagate to the caller.
		String json = HTTPGet.userAuth(new Location(0.0, 0.0), Build.MODEL, ANDROID, Build.VERSION.RELEASE,
				Locale.US.toString(), getClientVersion(mAppState));
		UserAuthResponse response = AlfredUtils.convertJSONToObject(json, UserAuthResponse.class);
		return doUserAuth(mAppState, response);
	}

	/**
	 * Returns true if user is a new user
	 */
	public static boolean doUserAuth(AlfredApp mAppState, UserAuthResponse response) {
		// Writes the returned uid and the whole response into shared app state, so later requests
		// and screens see the authenticated user.
		AlfredApp.uid = response.uid;
		FlurryAgent.setUserId(AlfredApp.did);
		mAppState.userAuth = response;

		// Save that bing key
		if (response.services != null && response.services.bing != null && response.services.bing.key != null) {
			AlfredApp.bingKey = response.services.bing.key;
		}
		Log.d(TAG, "User state: " + response.user_state);
		// True unless user_state is exactly "registered": a missing state or a value such as
		// "guest" both count as a new user.
		return response.user_state == null || !response.user_state.equals("registered");
	}

	/**
	 * Convert an {@link android.location.Location} to a {@link GeoPoint}
	 * 
	 * @param location
	 *            The {@link android.location.Location} to convert
	 * @return The converted {@link GeoPoint}
	 */
	public static GeoPoint convertLocationToGeoPoint(android.location.Location location) {
		Log.d(TAG, "Converting " + location);
		// GeoPoint stores microdegrees, so 37.5° becomes 37500000; the int cast truncates toward
		// zero.
		return new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
	}

	/**
	 * Convert an {@link GeoPoint} to a {@link Location}
	 * 
	 * @param geoPoint
	 *            The {@link GeoPoint} to convert
	 * @return The converted {@link Location}
	 */
	public static Location convertGeoPointToLocation(GeoPoint geoPoint) {
		// Reverses the microdegree scaling: 37500000 / 1000000 gives 37.5, done here in float
		// arithmetic before widening to double.
		double latitude = geoPoint.getLatitudeE6() / 1000000f;
		double longitude = geoPoint.getLongitudeE6() / 1000000f;
		return new Location(latitude, longitude);
	}

	/**
	 * Builds a section header showing the intent's divider image and "Places for " plus the intent
	 * name; intent.id must be a key of intentDivider.
	 */
	public static View createIntentSeperator(com.ixlazo.alfred.data.Intent intent, LayoutInflater mInflater) {
		View v = mInflater.inflate(R.layout.teach_suggestion_line_item_section_header, null);
		TextView tv = (TextView) v.findViewById(R.id.teach_suggestion_section_header_text);
		ImageView iv = (ImageView) v.findViewById(R.id.teach_suggestion_section_header_image);
		iv.setImageResource(convertIntentIdToDividerImage(intent.id));
		tv.setText("Places for " + intent.name);
		return v;
	}

	/**
	 * Same header layout as above, with the image hidden and the caller's text shown as is.
	 */
	public static View createIntentSeperator(String text, LayoutInflater mInflater) {
		View v = mInflater.inflate(R.layout.teach_suggestion_line_item_section_header, null);
		TextView tv = (TextView) v.findViewById(R.id.teach_suggestion_section_header_text);
		ImageView iv = (ImageView) v.findViewById(R.id.teach_suggestion_section_header_image);
		iv.setVisibility(View.GONE);
		tv.setText(text);
		return v;
	}

	/**
	 * Groups businesses by intent: each business is added under its single intent and again under
	 * every entry in its intents list, so one business can appear in several groups, or twice in
	 * one group when both fields name the same intent. Keys match through the Intent type's equals
	 * and hashCode, and businesses with neither field set are left out.
	 */
	public static Map<com.ixlazo.alfred.data.Intent, List<Business>> sortByIntents(List<Business> businesses) {
		Log.d(TAG, "Size to be sorted: " + businesses.size());
		Map<com.ixlazo.alfred.data.Intent, List<Business>> map = new HashMap<com.ixlazo.alfred.data.Intent, List<Business>>();

		for (Business business : businesses) {

			if (business.intent != null) {
				if (map.containsKey(business.intent)) {
					map.get(business.intent)
							.add(business);
				} else {
					List<Business> businessesToAdd = new ArrayList<Business>();
					businessesToAdd.add(business);
					map.put(business.intent, businessesToAdd);
				}
			}

			if (business.intents != null && !business.intents.isEmpty()) {
				for (com.ixlazo.alfred.data.Intent intent : business.intents) {
					if (map.containsKey(intent)) {
						map.get(intent)
								.add(business);
					} else {
						List<Business> businessesToAdd = new ArrayList<Business>();
						businessesToAdd.add(business);
						map.put(intent, businessesToAdd);
					}
				}
			}
		}
		return map;
	}

	/**
	 * Groups items by their intent field; HashMap accepts a null key, so items without an intent
	 * end up together under null instead of being dropped.
	 */
	public static Map<com.ixlazo.alfred.data.Intent, List<com.ixlazo.alfred.data.Item>> sortByIntents(Item[] items) {
		Map<com.ixlazo.alfred.data.Intent, List<com.ixlazo.alfred.data.Item>> listToReturn = new HashMap<com.ixlazo.alfred.data.Intent, List<com.ixlazo.alfred.data.Item>>();

		for (Item item : items) {
			if (listToReturn.containsKey(item.intent)) {
				listToReturn.get(item.intent)
						.add(item);
			} else {
				List<com.ixlazo.alfred.data.Item> tempList = new ArrayList<com.ixlazo.alfred.data.Item>();
				tempList.add(item);
				listToReturn.put(item.intent, tempList);
			}
		}

		return listToReturn;
	}

	public static int convertIntentToImage(com.ixlazo.alfred.data.Intent intent) {
		return AlfredUtils.convertIntentIdToImage(intent.id);
	}

	public static int convertIntentIdToImage(String id) {
		// Each converter below returns the drawable mapped to the id in its table; an unmapped or
		// null id throws NullPointerException when the result is unboxed to int.
		return intentSiluhettes.get(id);
	}

	public static int convertChannelIdToImage(String id) {
		return intentActionBar.get(id);
	}

	public static int convertIntentIdToRibbonImage(String id) {
		return intentRibbons.get(id);
	}

	public static int convertIntentIdToDividerImage(String id) {
		return intentDivider.get(id);
	}

	public static int convertIntentIdToChannelIcon(String id) {
		return channelIcon.get(id);
	}

	public static int convertQuestionToIntentImg(String id) {
		return questionIcons.get(id);
	}

	/**
	 * Returns the dialog without showing it; the caller decides when to call show. The positive
	 * button opens a share chooser with fixed text.
	 */
	public static MessageDialog showFacebookPopUp(final Activity context) {
		return new MessageDialog(context, context.getResources()
				.getString(R.string.facebook_share_text), R.drawable.button_share_popup_handler) {

			@Override
			public void onPositiveClicked(DialogInterface dialog) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Check out Alfred App!");

				StringBuilder message = new StringBuilder();
				message.append("Check out Alfred! \n http://www.sample-host.example/android");

				shareIntent.putExtra(Intent.EXTRA_TEXT, message.toString());
				context.startActivity(Intent.createChooser(shareIntent, "Share Alfred via"));
			}
		};
	}

	public static MessageDialog showRatePopUp(final Activity context) {
		return new MessageDialog(context, context.getResources()
				.getString(R.string.rate_text), R.drawable.rate_button_handler) {

			@Override
			public void onPositiveClicked(DialogInterface dialog) {

				// The hard-coded package name is used only if the package manager lookup fails.
				String pkgName = "com.ixlazo.alfred";
				try {
					pkgName = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).packageName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				String uri = "market://details?id=" + pkgName;
				Log.d(TAG, "URI: " + uri);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(uri));
				context.startActivity(intent);

				// HAS_RATED_APP is stored as soon as the store intent has been started, whether or
				// not the user goes on to rate; commit writes synchronously and its result is
				// ignored.
				context.getSharedPreferences(AlfredApp.SHARED_PREFERENCES_FILENAME,
						Context.MODE_PRIVATE)
						.edit()
						.putBoolean(HAS_RATED_APP, true).commit();
			}
		};
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Any active network counts as available; whether it is actually connected is not checked.
		return activeNetworkInfo != null;
	}

	/**
	 * Hides the bearing arrow
	 */
	public static void setBearingArrow(ImageView arrowUp, android.location.Location myLoc,
			android.location.Location destLoc) {
		// Always hides the arrow; the two locations are not read.
		arrowUp.setVisibility(View.GONE);
	}

	/**
	 * Checks for an error
	 * 
	 * @return false on a missing response or a hard error, true otherwise
	 */
	public static boolean checkError(final Context context, final GenericResponse response, final OnRetryClicked listener) {
		// A missing response counts as failure with no dialog or toast; when a response is
		// present, response.result must not be null.
		if (response == null) {
			return false;
		}
		int code = response.result.code;
		if (code == ResponseConstants.RESULT_CODE_OK) {
			return true;
		}

		// Only the last decimal digit selects the handling: 431 → 1 shows the retry dialog and
		// returns false, 430 → 0 shows a toast and returns true, 432 → 2 does neither and returns
		// true. A negative code yields a negative remainder and so also falls through to true.
		int subcode = code % 10;

		switch (subcode) {
		case HARD_ERROR:
			// Unlike the pop-up factories above, this dialog is shown right away; listener must be
			// non-null for hard errors because retry is called on the positive click.
			new MessageDialog(context, response.result.msg, R.drawable.button_retry_handler) {
				@Override
				public void onPositiveClicked(DialogInterface dialog) {
					listener.retry();
				}
			}.show();
			return false;
		case SOFT_ERROR:
			Toast.makeText(context, response.result.msg, Toast.LENGTH_SHORT)
					.show();
			return true;
		}
		return true;
	}

	/**
	 * Callback for the retry dialog in checkError; implementations usually repeat the request that
	 * failed.
	 */
	public static interface OnRetryClicked {
		public void retry();
	}

	/**
	 * Unbind deep nested Views to avoid OutOfMemory errors
	 */
	public static void unbindDrawables(View view) {
		// Detaching the background callback stops the drawable from keeping a reference to the
		// view.
		if (view.getBackground() != null) {
			view.getBackground()
					.setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) view;
			// Children are unbound before their parent calls removeAllViews, so the walk reaches
			// every descendant first.
			for (int i = 0; i < vg.getChildCount(); i++) {
				unbindDrawables(vg.getChildAt(i));
			}

			try {
				// AdapterView subclasses throw UnsupportedOperationException from removeAllViews;
				// catching here keeps the walk going for the rest of the tree.
				vg.removeAllViews();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates a map of a single key-value pair to use as parameter for Flurry
	 * events
	 */
	public static Map<String, String> createSingleMapFlurry(String key, String value) {
		// Returns a new mutable HashMap on each call, so callers can add more parameters without
		// affecting other events.
		Map<String, String> map = new HashMap<String, String>();
		map.put(key, value);
		return map;
	}
}
