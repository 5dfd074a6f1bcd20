/*
 * Builds GET request URLs for the app's REST endpoints and runs them, and also fetches
 * image-search results and decodes remote images into bitmaps. Each endpoint method starts from
 * AlfredApp.BASE_URL plus a fixed path. It then appends query fragments from QueryConstants.formed
 * and from the caller's Location, and passes the finished string to get, which returns the whole
 * response body as text. Shorter overloads fill in defaults and delegate to the fuller method of
 * the same name. The only mutable state is LAST_URL, which get overwrites on every call; every
 * method blocks until the response has been read.
 */
package com.ixlazo.alfred.comms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.activity.suggestions.data.Filter;
import com.ixlazo.alfred.comms.data.QueryConstants;
import com.ixlazo.alfred.data.Item;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.AlfredUtils;
import com.ixlazo.alfred.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HTTPGet {
	/**
	 * Log tag, taken from the class name so it follows renames.
	 */
	private static final String TAG = HTTPGet.class.getSimpleName();

	/**
	 * Written by get before each request, so it holds the complete URL, every query value
	 * included, of the latest call from any thread; it is empty until the first request.
	 */
	public static String LAST_URL = "";
	
	// URLs to use (for REST services)
	private static final String USER_AUTH = "/rest/user/auth/";
	/**
	 * Each path ends in a slash and is appended to AlfredApp.BASE_URL; the query fragments built
	 * by the endpoint methods follow it directly.
	 */
	private static final String USER_CLEANUP = "/rest/user/cleanup/";
	private static final String USER_EDIT = "/rest/user/edit/";
	private static final String CHANNEL_LIST = "/rest/channel/list/";
	private static final String CHANNEL_CREATE = "/rest/channel/create/";
	private static final String ITEM_DETAILS = "/rest/item/details/";
	private static final String SUGGESTIONS = "/rest/suggest/";
	private static final String FIND_SIMILAR = "/rest/cf/findsimilar/";
	private static final String CHANNEL_UPDATE = "/rest/channel/update/";
	private static final String BOOKMARK_CREATE = "/rest/bookmark/create/";
	private static final String BOOKMARK_QUERY = "/rest/bookmark/query/";
	private static final String BOOKMARK_REMOVE = "/rest/bookmark/delete/";
	private static final String LIKE_QUERY = "/rest/like/query/";
	private static final String LIKE_REMOVE = "/rest/like/delete/";
	private static final String DISLIKE_QUERY = "/rest/dislike/query/";
	private static final String DISLIKE_REMOVE = "/rest/dislike/delete/";
	private static final String RECENT_CREATE = "/rest/recent/create/";
	private static final String RECENT_REMOVE = "/rest/recent/delete/";
	private static final String RECENT_QUERY = "/rest/recent/query/";
	private static final String TEACH_INIT = "/rest/training/initialize/";
	private static final String TEACH_QUESTION = "/rest/training/question/";
	private static final String REVIEW = "/rest/review/";

	/**
	 * Unlike the other builders this sends no uid and leads with the device id instead, adding the
	 * model, platform, OS version, locale and client version given by the caller.
	 */
	public static String userAuth(Location loc, String model, String platform, String os_version, String locale, String clientVersion) throws Exception {
		String url = AlfredApp.BASE_URL + USER_AUTH;
		// Every builder passes false as the third argument only for the first parameter after the
		// path and uses the two-argument form for the rest; keep that pattern when reordering or
		// adding parameters.
		url += QueryConstants.formed("did", AlfredApp.did, false);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		// Location renders its own query fragment through toString, which is spliced in as is; a
		// null loc throws a NullPointerException here, before any request goes out.
		url += loc.toString();
		url += QueryConstants.formed("device_model", model);
		url += QueryConstants.formed("device_platform", platform);
		url += QueryConstants.formed("os_version", os_version);
		url += QueryConstants.formed("locale", locale);
		url += QueryConstants.formed("client_version", clientVersion);
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------- channel ------------------------- //

	public static String channelCreate(Location loc, double dest_radius,
			String idlist, int start) throws Exception {
		// dest_radius and start are sent exactly as the caller gives them; the two shorter
		// overloads below fix one or both of them.
		String url = AlfredApp.BASE_URL + CHANNEL_CREATE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += loc.toString();
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius",
				dest_radius);
		// The with parameter is sent as an empty string here and in most of the other builders.
		url += QueryConstants.formed("with", new String());
		// The channel id follows the mode of the shared Filter.mFilter when one is set and falls
		// back to SERENDIPITY otherwise, so identical arguments can yield different requests
		// depending on filter state set elsewhere.
		url += QueryConstants.formed("chid", Filter.mFilter != null ? Filter.mFilter.mode.toString() : Filter.MODE.SERENDIPITY.toString());
		url += QueryConstants.formed("idlist", idlist);
		url += QueryConstants.formed("chaccess",
				"everyone:private");
		url += QueryConstants.formed("start", start);
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	public static String channelCreate(Location loc, String idlist, int start)
			throws Exception {
		// Defaults the radius to 3.0, matching the value the other builders send as the integer 3.
		return channelCreate(loc, 3.0, idlist, start);
	}

	public static String channelCreate(Location loc, String idlist)
			throws Exception {
		// Defaults the radius to 3.0 and start to 0.
		return channelCreate(loc, 3.0, idlist, 0);
	}

	/**
	 * Unlike channelCreate, the listing always sends mode serendipity, an empty idlist and no
	 * start or chaccess, so the active Filter has no effect on it.
	 */
	public static String channelList(Location loc) throws Exception {
		String url = AlfredApp.BASE_URL + CHANNEL_LIST;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += loc.toString();
		url += QueryConstants.formed("dest_time",
				"now");
		// The radius here is the integer literal 3 rather than channelCreate's double.
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------- items ------------------------- //

	public static String itemDetails(Location loc, String idlist)
			throws Exception {
		// Uses the same parameter set as channelCreate, except that mode is fixed to serendipity
		// instead of a chid and start is always 0; idlist is passed through from the caller.
		String url = AlfredApp.BASE_URL + ITEM_DETAILS;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += loc.toString();
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", idlist);
		url += QueryConstants.formed("chaccess",
				"everyone:private");
		url += QueryConstants.formed("start", 0);
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	public static String suggestions(Location loc, Suggestion.TYPE type, String term) throws Exception {
		// Defaults training to false, so no qloc parameter is sent.
		return suggestions(loc, type, term, false);
	}

	/**
	 * The type's string form is prefixed directly to the term with no separator, so a type
	 * rendering as T with the term pizza becomes the single query value Tpizza.
	 */
	public static String suggestions(Location loc, Suggestion.TYPE type, String term, boolean training) throws Exception {
		return suggestions(loc, type.toString() + term, training);
	}

	public static String suggestions(Location loc, String term, boolean training)
			throws Exception {
		// Uses loc.toStringSuggest instead of toString, so the location fragment sent for
		// suggestions can differ from the one the other endpoints send.
		String url = AlfredApp.BASE_URL + SUGGESTIONS;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += loc.toStringSuggest();
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("query", term);
		url += QueryConstants.formed("dp", "android");
		// Only training requests add qloc, read from loc.destLocId; a plain suggestion lookup
		// leaves it out.
		if(training) {
			url += QueryConstants.formed("qloc", loc.destLocId);
		}
		return get(url);
	}

	// ------------------------ findsimilar ------------------------- //

	public static String findSimilar(Location loc, String itemid)
			throws Exception {
		// Sends start as 0.
		return findSimilar(loc, itemid, 0);
	}

	public static String findSimilar(Location loc, String itemid, int start)
			throws Exception {
		// start is passed through as in channelCreate, but mode is fixed to serendipity and no
		// chid is sent, so the Filter does not affect this request.
		String url = AlfredApp.BASE_URL + FIND_SIMILAR;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += loc.toString();
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += QueryConstants.formed("chaccess",
				"everyone:private");
		url += QueryConstants.formed("start", start);
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ channel/update ------------------------- //

	public static String vote(Location loc, String idlist, String direction)
			throws Exception {
		// direction goes out as the action parameter and chid is fixed to search; the location
		// fragment comes after these, later in the URL than in most builders.
		String url = AlfredApp.BASE_URL + CHANNEL_UPDATE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", idlist);
		url += QueryConstants.formed("action", direction);
		url += QueryConstants.formed("chid",
				"search");
		url += loc.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ user query ------------------------- //

	public static String eraseUser(Location location) throws Exception {
		// Sends the cleanup request for the current uid and did with the common default parameters
		// and an empty idlist.
		String url = AlfredApp.BASE_URL + USER_CLEANUP;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	public static String editUserFacebookInfo(Location location, String fbid,
			String fbexpiration, String fbtoken) throws Exception {
		// fbid, the expiration and the token are sent as plain query values, so they also end up
		// in LAST_URL.
		String url = AlfredApp.BASE_URL + USER_EDIT;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("fbid", fbid);
		url += QueryConstants.formed("fbexpiration",
				fbexpiration);
		url += QueryConstants.formed("fbtoken", fbtoken);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	public static String editUserGoogleInfo(Location location, String gid,
			String gtoken, String gusername, String gname, String gprofileimage)
			throws Exception {
		// Uses the same edit endpoint as the Facebook variant, and the two are told apart only by
		// their parameter names; gname goes out under the key name rather than a g-prefixed one.
		String url = AlfredApp.BASE_URL + USER_EDIT;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("gid", gid);
		url += QueryConstants.formed("gusername", gusername);
		url += QueryConstants.formed("name", gname);
		url += QueryConstants.formed("gtoken", gtoken);
		url += QueryConstants.formed("gprofileimage",
				gprofileimage);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ bookmark query ------------------------- //

	public static String bookmarkQuery(Location location) throws Exception {
		// The bookmark, like, dislike and recent query builders send identical parameters and
		// differ only in their path.
		String url = AlfredApp.BASE_URL + BOOKMARK_QUERY;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	public static String bookmarkCreate(String itemid) throws Exception {
		// Takes no Location: only uid, did, local time, the item id and the platform marker are
		// sent, whereas bookmarkRemove also carries the default parameters and the location.
		String url = AlfredApp.BASE_URL + BOOKMARK_CREATE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("itemid", itemid);
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ dislike query ------------------------- //

	public static String dislikeQuery(Location location) throws Exception {
		String url = AlfredApp.BASE_URL + DISLIKE_QUERY;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ like query ------------------------- //

	public static String likeQuery(Location location) throws Exception {
		String url = AlfredApp.BASE_URL + LIKE_QUERY;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ recent query ------------------------- //

	public static String recentQuery(Location location) throws Exception {
		String url = AlfredApp.BASE_URL + RECENT_QUERY;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ recent create ------------------------- //

	public static String recentCreate(Location location, String itemid,
			String source) throws Exception {
		// source is sent under the key origin.
		String url = AlfredApp.BASE_URL + RECENT_CREATE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += QueryConstants.formed("origin", source);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ recent remove ------------------------- //

	public static String recentRemove(Location location, String itemid)
			throws Exception {
		// The recent, like, dislike and bookmark remove builders produce the same parameter list
		// around itemid and differ only in their path.
		String url = AlfredApp.BASE_URL + RECENT_REMOVE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ like remove ------------------------- //

	public static String likeRemove(Location location, String itemid)
			throws Exception {
		String url = AlfredApp.BASE_URL + LIKE_REMOVE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ dislike remove ------------------------- //

	public static String dislikeRemove(Location location, String itemid)
			throws Exception {
		String url = AlfredApp.BASE_URL + DISLIKE_REMOVE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ bookmark remove ------------------------- //

	public static String bookmarkRemove(Location location, String itemid)
			throws Exception {
		String url = AlfredApp.BASE_URL + BOOKMARK_REMOVE;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += location.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ teach initialize ------------------------- //

	public static String teachInit() throws Exception {
		// Takes no Location and sends no item ids; the server's reply is returned as text for the
		// caller to parse.
		String url = AlfredApp.BASE_URL + TEACH_INIT;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ teach question ------------------------- //

	public static String teachQuestion(Location loc, int maxQnum, int qnum, String qid, String intent, List<Item> items) throws Exception {
		// Each item becomes itemid:intentId; for example, items (a, intent 1) and (b, intent 2)
		// give a:1 and b:2, which are later joined as a:1,b:2. Every item needs a non-null intent,
		// and an empty list sends no response parameter.
		String[] response = new String[items.size()];
		for(int i = 0; i < items.size(); i++) {
			Item it = items.get(i);
			response[i] = it.itemid + ":" + it.intent.id;
		}
		return teachQuestionWithIntent(loc, maxQnum, qnum, qid, intent, response);
	}

	public static String teachQuestion(Location loc, int maxQnum, int qnum, String qid, List<Item> items) throws Exception {
		// Passes an empty intent, which teachQuestionWithIntent treats the same as null and leaves
		// out of the URL.
		return teachQuestion(loc, maxQnum, qnum, qid, "", items);
	}

	public static String teachQuestionWithIntent(Location loc, int maxQnum, int qnum, String qid, String intent, String... responses) throws Exception {
		// Optional values are appended only when they carry something: intent if non-empty, qnum
		// if positive, qid if non-null and responses if at least one is given; max_qnum is always
		// sent.
		String url = AlfredApp.BASE_URL + TEACH_QUESTION;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("max_qnum", maxQnum);
		url += loc.toString();
		url += QueryConstants.formed("dp", "android");
		if (intent != null && intent.length() > 0) {
			url += QueryConstants.formed("intent", intent);
		}
		// A qnum of 0 or less is omitted entirely rather than sent as that number.
		if (qnum > 0) {
			url += QueryConstants.formed("qnum", qnum);
		}
		if (qid != null) {
			url += QueryConstants.formed("qid", qid);
		}
		if (responses != null && responses.length > 0) {
			StringBuilder response = new StringBuilder();
			for (int i = 0; i < responses.length; i++) {
				// Commas go between entries but not after the last, so three responses x, y and z
				// give x,y,z, and a single response is sent without a comma.
				response.append(responses[i] + (i == responses.length - 1 ? "" : ","));
			}
			url += QueryConstants.formed("response", response.toString());
		}
		return get(url);
	}

	/**
	 * With no response strings given, responses is an empty array and no response parameter is
	 * added.
	 */
	public static String teachQuestion(Location loc, int maxQnum, int qnum, String qid, String... responses) throws Exception {
		return teachQuestionWithIntent(loc, maxQnum, qnum, qid, "", responses);
	}

	// ------------------------ review ------------------------- //

	public static String review(Location loc, String itemid) throws Exception {
		// Sends the common default parameters together with the one item id and the location
		// fragment.
		String url = AlfredApp.BASE_URL + REVIEW;
		url += QueryConstants.formed("uid", AlfredApp.uid(), false);
		url += QueryConstants.formed("did", AlfredApp.did);
		url += QueryConstants.formed("localtime", AlfredUtils
				.currentTimeAsString());
		url += QueryConstants.formed("dest_time",
				"now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode",
				"serendipity");
		url += QueryConstants.formed("itemid", itemid);
		url += loc.toString();
		url += QueryConstants.formed("dp", "android");
		return get(url);
	}

	// ------------------------ GET execution ------------------------- //

	/**
	 * Performs a GET request with the given URL
	 * 
	 * @param url
	 * 	The String representation of the URL
	 * @return
	 * 	The response body
	 * @throws Exception
	 */
	public static String get(String url) throws Exception {
		// Only the part before the first question mark is logged, so query values stay out of this
		// log line; a URL without one is logged whole.
		int queryStart = url.indexOf('?');
		Log.d(TAG, "URL: " + (queryStart >= 0 ? url.substring(0, queryStart) : url));
		// Stored before the request runs, so LAST_URL reflects this call even if the call then
		// throws.
		LAST_URL = url;

		// Only spaces are escaped, as %20; any other character that is invalid in a URI makes the
		// HttpGet constructor throw IllegalArgumentException.
		HttpGet httpget = new HttpGet(url.replace(" ", "%20"));
		HttpParams httpParameters = new BasicHttpParams();

		// Set the timeout in milliseconds until a connection is established
		// The default value is zero, that means the timeout is not used.
		int timeoutConnection = 30000;
		HttpConnectionParams
				.setConnectionTimeout(httpParameters, timeoutConnection);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is
		// the timeout for waiting for data.
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// A fresh client is built for every call with these parameters, so no connections are
		// reused between requests.
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		// The client's connections, and with them the response stream, are shut when the call
		// ends, whether reading succeeded or threw.
		try {
			// execute throws on connection errors or when either 30 second timeout expires; the
			// exception reaches the caller after the finally block has shut the client down.
			BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient
					.execute(httpget);
			String toBeReturned = "";
			// The status code is not inspected: whatever entity the server returns is read and
			// handed back, and the empty string is returned only when there is no response object.
			if (httpResponse != null) {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				String line;
				while ((line = br.readLine()) != null) {
					// readLine strips line terminators and they are not re-added, so a body made
					// of the lines a and b comes back as ab.
					toBeReturned += line;
				}

				// The full body is logged at debug level.
				Log.d(TAG, "Response: " + toBeReturned);
			}
			return toBeReturned;
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}

	// ------------------------ bing execution ------------------------- //

	public static String bingImage(String appId, String query) throws Exception {
		// The app id and the query are both URL-encoded as UTF-8 before being placed in a fixed
		// image-search URL that asks for up to 50 photo results. The call goes through get, so the
		// same timeouts, logging and LAST_URL update apply, and the raw response text is returned.
		return get("http://api.search.live.net/json.aspx?Appid="
				+ URLEncoder.encode(appId, "UTF-8") + "&query="
				+ URLEncoder.encode(query, "UTF-8")
				+ "&sources=image&image.count=50&Style=Photo");
	}

	// ------------------------ bitmap ------------------------- //

	public static Bitmap bitmap(String src) throws Exception {
		// A malformed src throws URISyntaxException here, and a URI that is not absolute or has no
		// supported scheme fails in toURL, in both cases before any connection is made.
		URI uri = new URI(src);
		URLConnection connection = uri.toURL().openConnection();
		// Lets the connection serve the image from a response cache when one is installed.
		connection.setUseCaches(true);
		connection.connect();
		// This path uses URLConnection directly rather than get, so the 30 second timeouts, the
		// logging and LAST_URL do not apply.
		InputStream is = connection.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is, 8192);

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Gives the decoder a 16 KiB scratch buffer instead of letting it allocate its own.
		options.inTempStorage = new byte[16 * 1024];
		// inPurgeable lets the system reclaim the pixel memory and decode again on demand; with
		// inInputShareable false, the decoder keeps its own copy of the encoded data for that
		// purpose instead of a reference to the input.
		options.inPurgeable = true;
		options.inInputShareable = false;
		// decodeStream returns null when the bytes are not a decodable image, and that null is
		// passed on to the caller unchanged.
		Bitmap bmp = BitmapFactory.decodeStream(bis, null, options);

		// Closing the buffered stream also closes the underlying one.
		bis.close();
		is.close();
		return bmp;
	}
}
