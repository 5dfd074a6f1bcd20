/*
 * Builds query URLs for the app's REST endpoints and runs each request once on its own worker
 * thread, reporting progress to an Android Handler. Each request method overwrites the shared url
 * and action fields, then calls start(). start() reports START on the calling thread before run()
 * does the GET, POST or bitmap fetch. run() then posts SUCCESS with the result as obj, or ERROR
 * with the exception. Since a Thread starts only once, each request needs a fresh instance with a
 * non-null handler; static helpers classify result codes.
 */
package com.ixlazo.alfred.comms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.ixlazo.alfred.AlfredApp;
import com.ixlazo.alfred.comms.data.QueryConstants;
import com.ixlazo.alfred.comms.data.ResponseConstants;
import com.ixlazo.alfred.data.Location;
import com.ixlazo.alfred.data.Result;
import com.ixlazo.alfred.data.Suggestion;
import com.ixlazo.alfred.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;

public class HTTPComms extends Thread {
	public static final int ERROR = -1;
	public static final int START = 0;
	public static final int SUCCESS = 1;

	private static final String TAG = HTTPComms.class.getSimpleName();

	private static final String BOOKMARK_CREATE = "/rest/bookmark/create/";
	private static final String CHANNEL_CREATE = "/rest/channel/create/";
	private static final String CHANNEL_LIST = "/rest/channel/list/";
	private static final String CHANNEL_UPDATE = "/rest/channel/update/";

	/**
	 * These select the branch taken in run(); action starts as DO_GET.
	 */
	private static final int DO_BITMAP = 2;
	private static final int DO_GET = 0;
	private static final int DO_POST = 1;
	private static final String FIND_SIMILAR = "/rest/cf/findsimilar/";
	private static final String SUGGESTIONS = "/rest/suggest/";
	private static final String TEACH_INIT = "/rest/training/initialize/";
	private static final String TEACH_QUESTION = "/rest/training/question/";
	private static final String USER_AUTH = "/rest/user/auth/";

	private int action = DO_GET;

	/**
	 * Each instance has its own client, used by doGet and doPost.
	 */
	HttpClient httpclient = new DefaultHttpClient();

	private Handler handler;

	private List<NameValuePair> payload = new ArrayList<NameValuePair>();

	/**
	 * Written by the request methods before start(); Thread.start() makes these writes visible to
	 * run() on the worker thread.
	 */
	private String url;

	/**
	 * Leaves handler null, so setHandler must be called before any request, since start()
	 * dereferences it.
	 */
	public HTTPComms() {

	}

	public HTTPComms(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns this for chaining, e.g. new HTTPComms().setHandler(h).userAuth(...).
	 */
	public HTTPComms setHandler(Handler handler) {
		this.handler = handler;
		return this;
	}

	public void userAuth(String did, String localTime, Location loc,
			String deviceModel, String devicePlatform, String osVersion,
			String locale, String clientVersion) {
		url = AlfredApp.BASE_URL + USER_AUTH;
		// The first parameter uses the three-argument form of formed with false, while every later
		// one uses the two-argument form; the endpoint methods below follow the same pattern.
		url += QueryConstants.formed("did", did, false);
		url += QueryConstants.formed("localtime", localTime);
		handleLoc(loc);
		url += QueryConstants.formed("device_model", deviceModel);
		url += QueryConstants.formed("device_platform", devicePlatform);
		url += QueryConstants.formed("os_version", osVersion);
		url += QueryConstants.formed("locale", locale);
		url += QueryConstants.formed("client_version", clientVersion);
		action = DO_GET;
		start();
	}

	public void channelList(String uid, String did, String localTime,
			Location loc) {
		url = AlfredApp.BASE_URL + CHANNEL_LIST;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		handleLoc(loc);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode", "serendipity");
		url += QueryConstants.formed("idlist", new String());
		action = DO_GET;
		start();
	}

	/**
	 * With asThread true the result arrives through the handler and this is returned; with false
	 * doGet runs on the caller's thread, no START is sent, the body String is returned and
	 * exceptions reach the caller.
	 */
	public Object suggestionsNear(String uid, String did, String localTime,
			Location loc, String query, boolean asThread) throws Exception {
		url = AlfredApp.BASE_URL + SUGGESTIONS;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		handleLoc(loc);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("idlist", new String());
		// The query text is prefixed with the NEAR type token by plain concatenation.
		url += QueryConstants.formed("query", Suggestion.TYPE.NEAR + query);
		if (asThread) {
			action = DO_GET;
			start();
			return this;
		} else {
			return doGet();
		}
	}

	/**
	 * Same parameters and threading choice as suggestionsNear, except that the query is prefixed
	 * with the SIMILAR_TO token.
	 */
	public Object suggestionsSimilarTo(String uid, String did,
			String localTime, Location loc, String query, boolean asThread)
			throws Exception {
		url = AlfredApp.BASE_URL + SUGGESTIONS;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		handleLoc(loc);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("query", Suggestion.TYPE.SIMILAR_TO
				+ query);
		if (asThread) {
			action = DO_GET;
			start();
			return this;
		} else {
			return doGet();
		}
	}

	public void createBookmark(String uid, String did, String localTime,
			String itemId) {
		url = AlfredApp.BASE_URL + BOOKMARK_CREATE;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		url += QueryConstants.formed("itemid", itemId);
		action = DO_GET;
		start();
	}

	/**
	 * Requests a new channel, i.e. an arrangement of cards, for the given
	 * item ids.
	 * 
	 * @return this request thread
	 */
	public HTTPComms channelCreate(String uid, String did, String localTime,
			Location loc, String idList) {
		// idList is passed through as given, with paging fixed at start=0 and access fixed at
		// everyone:private.
		url = AlfredApp.BASE_URL + CHANNEL_CREATE;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		handleLoc(loc);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode", "serendipity");
		url += QueryConstants.formed("idlist", idList);
		url += QueryConstants.formed("chaccess", "everyone:private");
		url += QueryConstants.formed("start", 0);

		action = DO_GET;
		start();
		return this;
	}

	/**
	 * Mirrors channelCreate but sends a single itemid to the find-similar endpoint instead of an
	 * idlist.
	 */
	public HTTPComms findSimilar(String uid, String did, String localTime,
			Location loc, String itemId) {
		url = AlfredApp.BASE_URL + FIND_SIMILAR;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		handleLoc(loc);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode", "serendipity");
		url += QueryConstants.formed("itemid", itemId);
		url += QueryConstants.formed("chaccess", "everyone:private");
		url += QueryConstants.formed("start", 0);

		action = DO_GET;
		start();
		return this;
	}

	public void teachInit(String uid, String did, String localTime) {
		url = AlfredApp.BASE_URL + TEACH_INIT;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode", "serendipity");
		url += QueryConstants.formed("idlist", new String());
		action = DO_GET;
		start();
	}

	/**
	 * Location is appended after max_qnum here, later than in the other builders.
	 */
	public void teachQuestion(String uid, String did, String localTime,
			Location loc, int maxQNum, int qNum, String qId,
			String... responses) {
		url = AlfredApp.BASE_URL + TEACH_QUESTION;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode", "serendipity");
		url += QueryConstants.formed("idlist", new String());
		url += QueryConstants.formed("max_qnum", maxQNum);
		handleLoc(loc);
		// qnum is sent only when positive and qid only when non-null, so a first question can omit
		// both.
		if (qNum > 0) {
			url += QueryConstants.formed("qnum", qNum);
		}
		if (qId != null) {
			url += QueryConstants.formed("qid", qId);
		}
		if (responses != null && responses.length > 0) {
			// Responses are joined with no separator, e.g. ("yes", "no") becomes "yesno".
			StringBuilder response = new StringBuilder();
			for (String currentResponse : responses) {
				response.append(currentResponse);
			}
			url += QueryConstants.formed("response", response.toString());
		}
		action = DO_GET;
		start();
	}

	/******** INTERACTION ********/

	public void thumbsUp(String uid, String did, String localTime, String idlist) {
		vote(uid, did, localTime, idlist, "like");
	}

	public void thumbsDown(String uid, String did, String localTime,
			String idlist) {
		vote(uid, did, localTime, idlist, "dislike");
	}

	/**
	 * Shared by thumbsUp and thumbsDown, which differ only in the action value, "like" or
	 * "dislike".
	 */
	private void vote(String uid, String did, String localTime, String idlist,
			String direction) {
		url = AlfredApp.BASE_URL + CHANNEL_UPDATE;
		url += QueryConstants.formed("uid", uid, false);
		url += QueryConstants.formed("did", did);
		url += QueryConstants.formed("localtime", localTime);
		url += QueryConstants.formed("dest_time", "now");
		url += QueryConstants.formed("dest_radius", 3);
		url += QueryConstants.formed("with", new String());
		url += QueryConstants.formed("mode", "serendipity");
		url += QueryConstants.formed("idlist", idlist);
		url += QueryConstants.formed("action", direction);
		action = DO_GET;
		start();
	}

	// Image search through Bing
	public void bingImage(String bingKey, String query)
			throws UnsupportedEncodingException {
		// Key and query are UTF-8 URL-encoded here, so spaces become '+' before doGet's space
		// replacement sees them.
		url = "http://api.search.live.net/json.aspx?"
				+ "Appid="
				+ URLEncoder.encode(bingKey, "UTF-8")
				+ "&query="
				+ URLEncoder.encode(query, "UTF-8")
				+ "&sources=image&image.count=50&Style=Photo";
		action = DO_GET;
		start();
	}

	private void handleLoc(Location loc) {
		if (loc != null) {
			url += loc.toString();
		} else {
			// With no location, "&dest_loc=here" is appended, as a location's toString() starts,
			// then loc=0,0.
			url += "&dest_loc=here";
			url += QueryConstants.formed("loc", "0,0");
		}
	}

	/**
	 * handleMessage is called directly, not posted, so doStart runs synchronously on the caller's
	 * thread before the worker begins. Calling it a second time reports START again, then
	 * super.start() throws IllegalThreadStateException.
	 */
	@Override
	public synchronized void start() {
		handler.handleMessage(Message.obtain(handler, START));
		super.start();
	}

	@Override
	public void run() {
		Message msg;
		try {
			if (action == DO_GET) {
				msg = Message.obtain(handler, SUCCESS, doGet());
			} else if (action == DO_POST) {
				msg = Message.obtain(handler, SUCCESS, doPost(payload));
			} else if (action == DO_BITMAP) {
				msg = Message.obtain(handler, SUCCESS, bitmap());
			} else {
				return;
			}
			// sent to the handler's own thread, such as the UI thread it was made on
			msg.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
			// The exception itself becomes the ERROR message's obj for doError to inspect.
			msg = Message.obtain(handler, ERROR, e);
			msg.sendToTarget();
		}
	}

	/**
	 * Only spaces are escaped to %20; other characters must already be encoded by the builders.
	 * Network failures propagate, which run() turns into ERROR.
	 */
	public String doGet() throws Exception {
		Log.d(TAG, "Request : " + url);
		HttpGet httpget = new HttpGet(url.replace(" ", "%20"));
		BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient
				.execute(httpget);
		return getResponse(httpResponse);
	}

	/**
	 * Any encoding or execution failure is swallowed, leaving httpResponse null, so the result is
	 * an empty string rather than an exception.
	 */
	public String doPost(List<NameValuePair> pairs) {
		HttpPost post = new HttpPost(url);
		BasicHttpResponse httpResponse = null;
		try {
			post.setEntity(new UrlEncodedFormEntity(pairs));
			httpResponse = (BasicHttpResponse) httpclient.execute(post);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getResponse(httpResponse);
	}

	/**
	 * readLine strips line terminators, so "a\nb" comes back as "ab". Bytes are decoded with the
	 * platform default charset, and a read failure returns whatever was read before it.
	 */
	private String getResponse(BasicHttpResponse httpResponse) {
		String toBeReturned = "";
		if (httpResponse != null) {
			try {
				InputStream is = httpResponse.getEntity().getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(is));

				String line = null;
				while ((line = br.readLine()) != null) {
					toBeReturned += line;
				}
				Log.d(TAG, "Response: " + toBeReturned);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return toBeReturned;
	}

	/**
	 * The parameter shadows the field, hence the explicit this.url assignment.
	 */
	public void getImage(String url) {
		Log.d(TAG, "Getting Image At URL: " + url);
		this.url = url;
		action = DO_BITMAP;
		start();
	}

	private Bitmap bitmap() throws Exception {
		URI uri = new URI(url);
		URLConnection connection = uri.toURL().openConnection();
		// Allows the connection to use a response cache.
		connection.setUseCaches(true);
		connection.connect();
		InputStream is = connection.getInputStream();
		BufferedInputStream bis = new BufferedInputStream(is, 8192);
		// decodeStream yields null for undecodable data, which run() still delivers as SUCCESS
		// with a null obj.
		Bitmap bmp = BitmapFactory.decodeStream(bis);
		bis.close();
		is.close();
		return bmp;
	}

	/**
	 * Utility method to check whether a result is an error
	 * 
	 * @param result
	 * @return true if there was an error
	 */
	public static boolean isError(Result result) {
		// Any code other than RESULT_CODE_OK counts as an error, whether major or minor.
		return result.code != ResponseConstants.RESULT_CODE_OK;
	}

	/**
	 * Utility method to check whether a result is a major error
	 * 
	 * @param result
	 * @return true if there was a major error
	 */
	public static boolean isMajorError(Result result) {
		return isMajorError(result.code);
	}

	/**
	 * Utility method to check whether a result code is a major error
	 * 
	 * @param code
	 * @return true if there was a major error
	 */
	public static boolean isMajorError(int code) {
		// The last decimal digit decides: 21 is major, 20 is not; in Java -1 % 10 is -1, so
		// negative codes never count as major.
		return code % 10 == 1;
	}

	/**
	 * Utility method to check whether a result is a minor error
	 * 
	 * @param result
	 * @return true if there was a minor error
	 */
	public static boolean isMinorError(Result result) {
		// Codes ending in 0 count as minor, e.g. 30; this check does not consult RESULT_CODE_OK.
		return result.code % 10 == 0;
	}

	public Handler getHandler() {
		return handler;
	}

}
