// The /rest/... calls of the stand-in for the app's server (stubs/server), which can't be had.
// Written from the client's calls (HTTPGet): every answer is computed from
// the request, the data of places.json and the stored state of each user (likes, dislikes,
// bookmarks, recents, answers to teach questions).
package standin;

import standin.Places.Cat;
import standin.Places.Place;

import java.util.*;
import java.util.function.Function;

final class Api {
	static final String HOST = "http://localhost";
	static final String QUICK = "s1x0000009", QUICK_ALIAS = "s1x0000000";
	static final String SURPRISE = "Because I thought you might like a surprise.";
	static final String NO_GPS = "I couldn't find your GPS location. Please specify your location for more accurate results.";
	static final String NO_PLACES = "Sorry, I couldn't find any places in your area that match your request.";
	static final int PAGE = 10;
	static final Places D = Places.load();
	static final Object LOCK = new Object();
	private static final Map<String, User> BY_DID = new HashMap<>(), BY_UID = new HashMap<>(), BY_KEY = new HashMap<>();
	private static final Random RANDOM = new Random();

	static final class User {
		final String uid, did, bingKey;
		int auths, sessions, questions, requests;
		String sessionIntent;
		final Map<String, String> profile = new HashMap<>();
		final LinkedHashMap<String, LinkedHashSet<String>> likes = new LinkedHashMap<>(); // item -> intents
		final LinkedHashSet<String> dislikes = new LinkedHashSet<>(), bookmarks = new LinkedHashSet<>();
		final List<String[]> recents = new ArrayList<>(); // {itemid, action, localtime}
		final Map<String, Integer> taught = new HashMap<>(); // intent -> teach answers

		User(String uid, String did, String bingKey) { this.uid = uid; this.did = did; this.bingKey = bingKey; }

		void erase() { likes.clear(); dislikes.clear(); bookmarks.clear(); recents.clear(); taught.clear(); sessions = 0; sessionIntent = null; }
	}

	/** A hard error: answered with this code and message and no other content. */
	static final class Fail extends RuntimeException {
		final int code;
		Fail(int code, String msg) { super(msg); this.code = code; }
	}

	/** One request: its parameters, its user, its time and where it is. */
	static final class Req {
		final Map<String, String> p;
		User u;
		int code;
		String msg;
		int hour, day;
		String zone = "";
		double lat, lng, clat = D.city.lat, clng = D.city.lng;
		boolean gps, here = true;

		Req(Map<String, String> p) {
			this.p = p;
			Calendar now = Calendar.getInstance();
			hour = now.get(Calendar.HOUR_OF_DAY);
			day = now.get(Calendar.DAY_OF_WEEK);
			try { // yyyy-MM-dd_HH:mm:ss:SSS_Z_D
				String[] s = get("localtime").split("_");
				int h = Integer.parseInt(s[1].substring(0, 2)), d = Integer.parseInt(s[3]);
				if (h >= 0 && h < 24 && d >= 1 && d <= 7) { hour = h; day = d; zone = s[2]; }
			} catch (RuntimeException ignored) { // no or odd localtime: the server's clock
			}
		}

		/** A parameter; absent, empty and "null" all mean missing. */
		String get(String k) {
			String v = p.get(k);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		int num(String k, int dflt) {
			try { return Integer.parseInt(get(k)); } catch (RuntimeException e) { return dflt; }
		}

		void soft(int code, String msg) { if (this.code == 0) { this.code = code; this.msg = msg; } }

		/** Distance origin: the device when its fix is known, otherwise the search centre. */
		double miles(Place p) { return gps ? Places.miles(lat, lng, p.lat, p.lng) : Places.miles(clat, clng, p.lat, p.lng); }
		double fromCentre(Place p) { return Places.miles(clat, clng, p.lat, p.lng); }
	}

	// ------------------------------------------------------------------ dispatch

	private static final Map<String, Function<Req, Map<String, Object>>> CALLS = new LinkedHashMap<>();
	private static final Map<String, String[]> LISTS = new HashMap<>();

	private static void call(String path, Function<Req, Map<String, Object>> f, String... lists) { CALLS.put(path, f); LISTS.put(path, lists); }

	static {
		call("/rest/user/auth/", r -> userAuth(r, true), "channels", "valid_countries");
		call("/rest/user/edit/", Api::userEdit, "channels", "valid_countries");
		call("/rest/user/cleanup/", Api::userCleanup);
		call("/rest/channel/list/", Api::channelList, "channels");
		call("/rest/channel/create/", Api::channelCreate, "businesses");
		call("/rest/channel/update/", Api::channelUpdate);
		call("/rest/item/details/", Api::itemDetails, "businesses");
		call("/rest/suggest/", Api::suggest, "suggestions");
		call("/rest/cf/findsimilar/", Api::findSimilar, "businesses");
		call("/rest/bookmark/create/", r -> keep(r, "bookmark", true));
		call("/rest/bookmark/delete/", r -> keep(r, "bookmark", false));
		call("/rest/bookmark/query/", r -> query(r, "bookmark"), "businesses");
		call("/rest/like/delete/", r -> keep(r, "like", false));
		call("/rest/like/query/", r -> query(r, "like"), "businesses");
		call("/rest/dislike/delete/", r -> keep(r, "dislike", false));
		call("/rest/dislike/query/", r -> query(r, "dislike"), "businesses");
		call("/rest/recent/create/", r -> keep(r, "recent", true));
		call("/rest/recent/delete/", r -> keep(r, "recent", false));
		call("/rest/recent/query/", r -> query(r, "recent"), "businesses");
		call("/rest/training/initialize/", Api::teachInit);
		call("/rest/training/question/", Api::teachQuestion, "items");
		call("/rest/review/", Api::review, "sources");
	}

	static Set<String> endpoints() { return CALLS.keySet(); }

	/** The whole JSON answer to one call: envelope, result and content. */
	static Map<String, Object> answer(String endpoint, Map<String, String> params) {
		long t0 = System.nanoTime();
		Req r = new Req(params);
		Map<String, Object> body;
		Function<Req, Map<String, Object>> f = CALLS.get(endpoint);
		try {
			if (f == null) throw new Fail(21, "Did not understand the request");
			synchronized (LOCK) { body = f.apply(r); }
		} catch (Fail e) {
			r.code = e.code;
			r.msg = e.getMessage();
			body = new LinkedHashMap<>();
		} catch (RuntimeException e) {
			e.printStackTrace();
			r.code = 991;
			r.msg = "backend error";
			body = new LinkedHashMap<>();
		}
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("api_version", 1.0);
		out.put("result", obj("code", r.code, "msg", r.code == 0 ? "Everything is cool!" : r.msg));
		out.putAll(body);
		for (String list : LISTS.getOrDefault(endpoint, new String[0]))
			out.putIfAbsent(list, List.of());
		double secs = (System.nanoTime() - t0) / 1e9;
		out.put("timeused", Math.round(secs * 1e4) / 1e4);
		out.put("processing_time", String.format(Locale.US, "%.4f", secs));
		if (r.u != null) out.put("uid", r.u.uid);
		return out;
	}

	static boolean knownBingKey(String key) { synchronized (LOCK) { return key != null && BY_KEY.containsKey(key); } }

	static void reset() {
		synchronized (LOCK) { for (User u : BY_UID.values()) { u.erase(); u.profile.clear(); u.auths = 0; } }
	}

	// ------------------------------------------------------------------ helpers

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static User user(Req r) {
		User u = BY_UID.get(String.valueOf(r.get("uid")));
		if (u == null) throw new Fail(41, "invalid user id");
		return r.u = u;
	}

	static Place item(Req r, String key) {
		String id = r.get(key);
		if (id != null && id.endsWith(",")) id = id.substring(0, id.length() - 1);
		Place p = D.place(id);
		if (p == null) throw new Fail(61, "invalid item id");
		return p;
	}

	/** Reads dest_loc and loc: the device fix and the search centre. */
	static void where(Req r, boolean required) {
		String loc = r.get("loc"), dest = r.get("dest_loc");
		if (loc == null) {
			if (!required) return;
			throw dest == null ? new Fail(81, "no destination location or user location provided") : new Fail(91, "no user location provided");
		}
		String[] ll = loc.split(",", -1);
		r.lat = coordinate(ll[0], 90, 111, "invalid latitude");
		r.lng = coordinate(ll.length == 2 ? ll[1] : "", 180, 121, "invalid longitude");
		r.gps = r.lat != 0 || r.lng != 0;
		if (dest != null && !dest.equals("here")) {
			Cat n = D.near(dest);
			if (n == null) throw new Fail(101, "invalid destination location");
			r.clat = n.lat;
			r.clng = n.lng;
			r.here = false;
		} else if (r.gps) {
			r.clat = r.lat;
			r.clng = r.lng;
		}
	}

	private static double coordinate(String s, double max, int code, String msg) {
		try {
			double v = Double.parseDouble(s.trim());
			if (Math.abs(v) <= max) return v;
		} catch (RuntimeException ignored) {
		}
		throw new Fail(code, msg);
	}

	static List<String> ids(String list) {
		List<String> out = new ArrayList<>();
		if (list != null) for (String s : list.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
		return out;
	}

	static Map<String, Object> intentObj(String id) {
		return obj("id", id, "name", id.equals(QUICK) ? D.quickPicks.name : D.intent(id).name);
	}

	static boolean suits(Cat intent, int hour) { return hour >= intent.from && hour < intent.to || hour + 24 < intent.to; }

	static int shared(List<String> a, List<String> b) { int n = 0; for (String s : a) if (b.contains(s)) n++; return n; }

	/** How alike two places are: shared cuisines count most, then attributes, intents and price. */
	static int sim(Place a, Place b) {
		return 3 * shared(a.serving, b.serving) + 2 * shared(a.that, b.that) + shared(a.intents, b.intents) + (a.price == b.price ? 1 : 0);
	}

	/** All users' votes on top of the data's own counts: {liked, total}. */
	static int[] votes(Place p) {
		int liked = p.votes[0], total = p.votes[1];
		for (User u : BY_UID.values()) {
			if (u.likes.containsKey(p.id)) { liked++; total++; }
			if (u.dislikes.contains(p.id)) total++;
		}
		return new int[] {liked, total};
	}

	static String state(User u, Place p) { return u.likes.containsKey(p.id) ? "like" : u.dislikes.contains(p.id) ? "dislike" : "none"; }

	static String places(int n) { return n + (n == 1 ? " place" : " places"); }

	static int progress(User u) { return Math.min(100, 6 * u.likes.size() + 3 * u.dislikes.size() + 5 * u.sessions); }

	// ------------------------------------------------------------------ scoring

	static final class Scored {
		final Place p;
		final int score;
		final String why;
		Scored(Place p, int score, String why) { this.p = p; this.score = score; this.why = why; }
	}

	/** The match percentage of a place for a user, and why it is recommended. */
	static Scored score(Req r, Place p, boolean personal, Collection<Place> similar, boolean quick, boolean surprises) {
		User u = r.u;
		int[] v = votes(p);
		int s = Math.round(100f * v[0] / v[1]) - 10 + (int) Math.round((p.rating - 4.0) * 10);
		String why = null;
		for (Place q : similar) {
			int k = sim(q, p);
			s += Math.min(10, 2 * k);
			if (why == null && k > 0) why = "Because it is like " + q.name + ".";
		}
		if (personal) {
			int plus = 0, minus = 0, best = 0;
			Place bestLiked = null;
			for (String id : u.likes.keySet()) {
				Place l = D.place(id);
				if (l == p) continue;
				int k = sim(l, p);
				plus += k;
				if (k > best) { best = k; bestLiked = l; }
			}
			for (String id : u.dislikes) if (!id.equals(p.id)) minus += sim(D.place(id), p);
			s += Math.min(20, plus) - Math.min(20, minus);
			for (String intent : p.intents) if (u.taught.getOrDefault(intent, 0) > 0) s += 1;
			if (u.likes.containsKey(p.id)) s += 6;
			if (u.dislikes.contains(p.id)) s -= 30;
			if (u.bookmarks.contains(p.id)) s += 3;
			boolean visited = u.recents.stream().anyMatch(x -> x[0].equals(p.id));
			if (visited) s += 2;
			if (why == null && best >= 3) why = "Because you liked " + bestLiked.name + ".";
			if (why == null && u.likes.containsKey(p.id)) why = "Because you liked it.";
			if (why == null && u.bookmarks.contains(p.id)) why = "Because you bookmarked it.";
			if (why == null && visited) why = "Because you visited it recently.";
		}
		if (quick) {
			for (String id : p.intents) if (suits(D.intent(id), r.hour)) { s += 4; break; }
			s += Places.isOpen(p, r.day, r.hour) ? 3 : -6;
		}
		if (why == null && surprises && Math.floorMod((r.u.uid + p.id).hashCode(), 5) == 0) why = SURPRISE;
		if (why == null) why = "Because people love its " + p.good.get(0).substring(p.good.get(0).indexOf('%') + 1) + ".";
		return new Scored(p, Math.max(1, Math.min(99, s)), why);
	}

	/** A place as the client's Business reads it. */
	static Map<String, Object> business(Req r, Place p, Scored scored, String intent, Collection<String> more) {
		if (scored == null) scored = score(r, p, true, List.of(), false, false);
		Cat nb = D.near(p.nb);
		int[] v = votes(p);
		boolean open = Places.isOpen(p, r.day, r.hour);
		String label = Places.openLabel(p, r.day, r.hour);
		List<Object> others = new ArrayList<>();
		for (String id : more) if (!id.equals(intent)) others.add(intentObj(id));
		return obj("itemid", p.id, "name", p.name,
				"address", obj("address1", p.addr, "city", D.city.name, "state", D.city.state, "zip", nb.zip, "country", D.city.country),
				"location", obj("latitude", p.lat, "longitude", p.lng),
				"phone", p.phone, "place_url", "/place/" + p.id,
				"image", HOST + "/img/" + p.id + "/large.png", "image_small", HOST + "/img/" + p.id + "/small.png",
				"category", String.join(", ", D.texts(p.serving)), "price", "$".repeat(p.price),
				"distance", String.format(Locale.US, "%.1f mi", r.miles(p)),
				"score", scored.score, "why_recommended", scored.why,
				"liked_votes", Math.round(100f * v[0] / v[1]) + "% liked", "total_votes", v[1],
				"avg_rating", p.rating, "reviews_count", p.reviews,
				"what_is_good", p.good, "what_is_bad", p.bad, "what_is_tossup", List.of(),
				"item_state", state(r.u, p),
				"menu_url", HOST + "/menu/" + p.id + ".html", "website", HOST + "/place/" + p.id,
				"open_hours", Places.week(p), "hours", Places.hours(p),
				"current_hours", Places.openOn(p, r.day) ? "Today: " + Places.clock(p.open) + " - " + Places.clock(p.close) : "Today: closed",
				"open_label", label, "flags", obj("is_closed", !open, "open_label", label),
				"web_services", obj("bing_query_image", p.name + " " + D.city.name),
				"intent", intentObj(intent), "intents", others);
	}

	/** The intent a place is shown under: the wanted one if it has it, else one that suits now, else its first. */
	static String intentFor(Req r, Place p, String wanted) {
		if (wanted != null && p.intents.contains(wanted)) return wanted;
		for (String id : p.intents) if (suits(D.intent(id), r.hour)) return id;
		return p.intents.get(0);
	}

	// ------------------------------------------------------------------ user

	static Map<String, Object> userAuth(Req r, boolean counts) {
		User u = r.u;
		if (counts) {
			String did = r.get("did");
			if (did == null) throw new Fail(31, "invalid device id");
			u = BY_DID.get(did);
			if (u == null) {
				String uid;
				do uid = "u" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36); while (BY_UID.containsKey(uid));
				String key = "bk" + Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
				u = new User(uid, did, key);
				BY_DID.put(did, u);
				BY_UID.put(uid, u);
				BY_KEY.put(key, u);
			}
			r.u = u;
		}
		Map<String, String> g = u.profile;
		boolean registered = u.auths > 0; // the device has authenticated before
		if (counts) u.auths++;
		double version;
		try { version = Double.parseDouble(r.get("client_version").replaceAll("^([0-9]+(\\.[0-9]+)?).*", "$1")); } catch (RuntimeException e) { version = 0; }
		String greeting = r.hour < 5 ? "Up late?" : r.hour < 12 ? "Good morning!" : r.hour < 17 ? "Good afternoon!" : "Good evening!";
		Req here = new Req(Map.of("localtime", String.valueOf(r.get("localtime"))));
		here.u = u;
		return obj("user_state", registered ? "registered" : "new",
				"user_data", obj("mapped_device_id", u.did, "source", g.containsKey("gid") ? 1 : 0, "user_tags", "",
						"email", g.get("gusername"), "name", g.get("name"),
						"google_id", g.get("gid"), "google_access_token", g.get("gtoken"), "google_name", g.get("name"),
						"google_profile_image", g.get("gprofileimage"), "google_username", g.get("gusername"), "timezone", r.zone.isEmpty() ? null : r.zone),
				"user_tags", obj("initial_training", u.sessions > 0 ? "done" : "pending",
						"each_me_later_option_with_label_at_initial_screen", u.sessions > 0 ? "hide" : "show",
						"exp001", Math.floorMod(u.uid.hashCode(), 2) == 0 ? "a" : "b"),
				"channels", channels(here, 3),
				"display", obj("welcome_msg", greeting, "loc_name", D.city.name),
				"services", obj("bing", obj("name", "bing", "key", u.bingKey)),
				"app_update", obj("code", version >= 1.0 ? 0 : 1, "version", 1.0, "url", HOST + "/download/app.apk"),
				"valid_countries", List.of(D.city.country),
				"country_msg", "Places are known only in the US for now.", "system_msg", "");
	}

	static Map<String, Object> userEdit(Req r) {
		User u = user(r);
		where(r, false);
		boolean any = false;
		for (String k : List.of("gid", "gusername", "name", "gtoken", "gprofileimage"))
			if (r.get(k) != null) { u.profile.put(k, r.get(k)); any = true; }
		if (!any) throw new Fail(211, "user edit failed");
		return userAuth(r, false);
	}

	static Map<String, Object> userCleanup(Req r) {
		user(r).erase();
		where(r, false);
		return obj();
	}

	// ------------------------------------------------------------------ channels

	static List<Object> channels(Req r, double radius) {
		List<Object> out = new ArrayList<>();
		int all = 0;
		List<Object> now = new ArrayList<>(), later = new ArrayList<>();
		for (Cat c : D.intents) {
			int n = 0;
			for (Place p : D.places) if (p.intents.contains(c.id) && r.fromCentre(p) <= radius) n++;
			(suits(c, r.hour) ? now : later).add(channel(r, c.id, n, "within " + radius + " mi"));
		}
		for (Place p : D.places) if (r.fromCentre(p) <= radius) all++;
		out.add(channel(r, QUICK, all, "within " + radius + " mi"));
		out.addAll(now);
		out.addAll(later);
		return out;
	}

	static Map<String, Object> channel(Req r, String id, int n, String where) {
		Cat c = id.equals(QUICK) ? D.quickPicks : D.intent(id);
		return obj("chid", id, "chname", c.name, "image", c.image, "numberOfResults", n, "chaccess", "everyone:private",
				"owner", r.u.uid, "status", "active", "description", places(n) + " " + where, "chstate", "open");
	}

	static Map<String, Object> channelList(Req r) {
		user(r);
		where(r, true);
		if (!r.gps && r.here) r.soft(5000, NO_GPS);
		return obj("channels", channels(r, radius(r)));
	}

	static double radius(Req r) {
		try {
			double d = Double.parseDouble(r.get("dest_radius"));
			return d > 0 && !Double.isInfinite(d) ? d : 3.0;
		} catch (RuntimeException e) {
			return 3.0;
		}
	}

	static Map<String, Object> channelCreate(Req r) {
		User u = user(r);
		where(r, true);
		String mode = r.get("chid") == null ? "serendipity" : r.get("chid");
		List<String> wanted = new ArrayList<>();
		boolean quick = false;
		Set<Integer> prices = new HashSet<>();
		List<String> serving = new ArrayList<>(), that = new ArrayList<>();
		List<Place> similar = new ArrayList<>();
		for (String id : ids(r.get("idlist"))) {
			if (id.equals(QUICK) || id.equals(QUICK_ALIAS)) quick = true;
			else if (D.intent(id) != null) wanted.add(id);
			else if (D.price(id) > 0) prices.add(D.price(id));
			else if (D.serving(id) != null) serving.add(id);
			else if (D.that(id) != null) that.add(id);
			else if (D.place(id) != null) similar.add(D.place(id));
			else if (D.near(id) != null && r.here) { r.clat = D.near(id).lat; r.clng = D.near(id).lng; r.here = false; }
		}
		if (wanted.isEmpty() && !quick && !mode.equals("search") && u.sessionIntent != null) wanted.add(u.sessionIntent);
		String intent = wanted.isEmpty() ? null : wanted.get(0);
		if (intent != null) quick = false;
		if (!"app".equals(r.get("action_source"))) u.sessionIntent = intent;

		List<Place> matching = new ArrayList<>();
		for (Place p : D.places)
			if ((intent == null || shared(wanted, p.intents) > 0) && (prices.isEmpty() || prices.contains(p.price))
					&& (serving.isEmpty() || shared(serving, p.serving) > 0) && p.that.containsAll(that) && !similar.contains(p))
				matching.add(p);
		double asked = radius(r), radius = asked;
		int expanded = 0;
		List<Place> found = within(r, matching, radius);
		if (found.isEmpty() && radius < 10) { found = within(r, matching, radius = 10); expanded = 5010; }
		if (found.isEmpty() && radius < 25) { found = within(r, matching, radius = 25); expanded = 5020; }

		boolean personal = !mode.equals("serendipity-np");
		List<Scored> ranked = new ArrayList<>();
		for (Place p : found) ranked.add(score(r, p, personal, similar, quick || intent == null, mode.equals("serendipity")));
		ranked.sort(Comparator.comparingInt((Scored x) -> -x.score).thenComparing(x -> x.p.id));

		int start = Math.max(0, r.num("start", 0));
		List<Object> page = new ArrayList<>();
		for (int i = start; i < Math.min(ranked.size(), start + PAGE); i++) {
			Place p = ranked.get(i).p;
			String shown = null;
			for (String id : wanted) if (shown == null && p.intents.contains(id)) shown = id;
			page.add(business(r, p, ranked.get(i), shown != null ? shown : intentFor(r, p, null), p.intents));
		}
		if (page.isEmpty()) r.soft(5030, NO_PLACES);
		else if (start == 0) {
			if (!r.gps && r.here) r.soft(5000, NO_GPS);
			if (expanded != 0) r.soft(expanded, "I've expanded my search radius to " + (int) radius + " miles, since I couldn't find enough places.");
			if (asked > 100) r.soft(130, "search radius too large");
		}
		String chid = intent == null ? QUICK : intent;
		boolean teach = start == 0 && intent != null && u.taught.getOrDefault(intent, 0) == 0;
		return obj("businesses", page,
				"channel", channel(r, chid, ranked.size(), "within " + radius + " mi"),
				"training_intent", teach ? intent : "",
				"root_intent", intentObj(chid));
	}

	static List<Place> within(Req r, List<Place> places, double radius) {
		List<Place> out = new ArrayList<>();
		for (Place p : places) if (r.fromCentre(p) <= radius) out.add(p);
		return out;
	}

	static Map<String, Object> channelUpdate(Req r) {
		User u = user(r);
		where(r, false);
		Place p = item(r, "idlist");
		String action = String.valueOf(r.get("action"));
		if (action.equals("like")) {
			u.dislikes.remove(p.id);
			u.likes.computeIfAbsent(p.id, k -> new LinkedHashSet<>()).add(intentFor(r, p, u.sessionIntent));
		} else if (action.equals("dislike")) {
			u.likes.remove(p.id);
			u.dislikes.add(p.id);
		} else throw new Fail(71, "invalid user action");
		return obj("itemid", p.id, "item_state", state(u, p));
	}

	static Map<String, Object> itemDetails(Req r) {
		user(r);
		where(r, true);
		Place p = item(r, "idlist");
		return obj("businesses", List.of(business(r, p, null, intentFor(r, p, null), p.intents)));
	}

	// ------------------------------------------------------------------ lists of a user

	/** bookmark/create|delete, like/delete, dislike/delete, recent/create|delete. */
	static Map<String, Object> keep(Req r, String list, boolean add) {
		User u = user(r);
		where(r, false);
		Place p = item(r, "itemid");
		switch (list + add) {
			case "bookmarktrue": u.bookmarks.remove(p.id); u.bookmarks.add(p.id); break;
			case "bookmarkfalse": u.bookmarks.remove(p.id); break;
			case "likefalse": u.likes.remove(p.id); break;
			case "dislikefalse": u.dislikes.remove(p.id); break;
			case "recenttrue":
				String origin = String.valueOf(r.get("origin"));
				if (!List.of("call", "map", "checkin").contains(origin)) throw new Fail(71, "invalid user action");
				u.recents.add(new String[] {p.id, origin, String.valueOf(r.get("localtime"))});
				break;
			default: u.recents.removeIf(x -> x[0].equals(p.id));
		}
		return obj("itemid", p.id);
	}

	static Map<String, Object> query(Req r, String list) {
		User u = user(r);
		where(r, true);
		List<Object> out = new ArrayList<>();
		if (list.equals("recent")) {
			Set<String> seen = new HashSet<>();
			for (int i = u.recents.size() - 1; i >= 0; i--) {
				String[] x = u.recents.get(i);
				Place p = D.place(x[0]);
				if (seen.add(p.id))
					out.add(obj("itemid", p.id, "name", p.name, "loc", p.addr + ", " + D.near(p.nb).text, "action", x[1], "intent", intentObj(p.intents.get(0))));
			}
			return obj("businesses", out);
		}
		List<String> ids = new ArrayList<>(list.equals("like") ? u.likes.keySet() : list.equals("dislike") ? u.dislikes : u.bookmarks);
		Collections.reverse(ids);
		for (String id : ids) {
			Place p = D.place(id);
			List<String> intents = list.equals("like") ? new ArrayList<>(u.likes.get(id)) : List.of(p.intents.get(0));
			out.add(business(r, p, null, intents.get(0), intents));
		}
		return obj("businesses", out);
	}

	// ------------------------------------------------------------------ suggest

	static final String[][] TYPES = {{"Near ", "Near"}, {"Similar to ", "Similar to"}, {"Price ", "Price"}, {"Serving ", "Serving"}, {"That ", "That"}, {"For ", "For"}};

	static Map<String, Object> suggest(Req r) {
		User u = user(r);
		String query = r.get("query") == null ? "" : r.get("query");
		String type = null, term = query;
		for (String[] t : TYPES)
			if (query.toLowerCase(Locale.US).startsWith(t[0].toLowerCase(Locale.US))) { type = t[1]; term = query.substring(t[0].length()); }
		term = term.trim().toLowerCase(Locale.US);
		Map<String, String> at = new HashMap<>(r.p);
		at.remove("dest_loc");
		String qloc = r.get("qloc");
		if (qloc != null && !qloc.equals("here")) {
			if (D.near(qloc) != null) at.put("dest_loc", qloc);
			else r.soft(100, "invalid qloc");
		}
		Req where = new Req(at);
		where.u = u;
		where(where, true);
		List<Object> out = new ArrayList<>();
		if (type == null && term.isEmpty()) return obj("request_num", String.valueOf(++u.requests), "query", query, "suggestions", out);
		int cap = type == null ? 5 : 10;
		if (type == null || type.equals("Near")) {
			List<Object[]> hits = new ArrayList<>();
			if (where.gps && match("current location", term) > 0)
				hits.add(new Object[] {9, -1.0, obj("id", "dest_loc=here", "text", "Current Location", "subtext", D.city.name + ", " + D.city.state, "param", "dest_loc", "super", "Near")});
			for (Cat n : D.near) {
				int m = match(n.text, term);
				double d = Places.miles(where.gps ? where.lat : D.city.lat, where.gps ? where.lng : D.city.lng, n.lat, n.lng);
				if (m > 0) hits.add(new Object[] {m, d, obj("id", n.id, "text", n.text, "subtext", D.city.name + ", " + D.city.state, "param", "dest_loc", "super", "Near")});
			}
			add(out, hits, cap);
		}
		if (type == null || type.equals("Similar to")) {
			List<Object[]> hits = new ArrayList<>();
			for (Place p : D.places) {
				int m = match(p.name, term);
				if (m > 0) hits.add(new Object[] {m, where.fromCentre(p), obj("id", p.id, "text", p.name, "subtext", p.addr + ", " + D.near(p.nb).text, "param", "item", "super", "Similar to")});
			}
			add(out, hits, cap);
		}
		if ("Price".equals(type) || type == null) {
			for (Cat c : D.prices)
				if (type != null || c.text.equals(term)) out.add(obj("id", c.id, "text", c.text, "subtext", "", "param", "price", "score", "100", "super", "Price"));
		}
		for (String[] kind : new String[][] {{"Serving", "serving"}, {"That", "that"}, {"For", "intents"}}) {
			if (type != null && !type.equals(kind[0])) continue;
			List<Object[]> hits = new ArrayList<>();
			for (Cat c : kind[0].equals("Serving") ? D.serving : kind[0].equals("That") ? D.that : D.intents) {
				String text = c.text != null ? c.text : c.name;
				int m = match(text, term), n = 0;
				for (Place p : D.places) if ((kind[0].equals("Serving") ? p.serving : kind[0].equals("That") ? p.that : p.intents).contains(c.id)) n++;
				if (m > 0) hits.add(new Object[] {m, (double) -n, obj("id", c.id, "text", text, "subtext", places(n), "param", kind[1], "super", kind[0])});
			}
			add(out, hits, cap);
		}
		return obj("request_num", String.valueOf(++u.requests), "query", query, "suggestions", out);
	}

	/** 3: the text starts with the term, 2: a word does, 1: it contains it, 0: no match. */
	static int match(String text, String term) {
		String t = text.toLowerCase(Locale.US);
		return term.isEmpty() || t.startsWith(term) ? 3 : t.contains(" " + term) ? 2 : t.contains(term) ? 1 : 0;
	}

	/** Best matches first, then nearest or most common; the score is the match strength. */
	@SuppressWarnings("unchecked")
	static void add(List<Object> out, List<Object[]> hits, int cap) {
		hits.sort((a, b) -> (Integer) a[0] != (Integer) b[0] ? (Integer) b[0] - (Integer) a[0] : Double.compare((Double) a[1], (Double) b[1]));
		for (int i = 0; i < Math.min(cap, hits.size()); i++) {
			Map<String, Object> s = (Map<String, Object>) hits.get(i)[2];
			s.put("score", String.valueOf(Math.min(100, 33 * (Integer) hits.get(i)[0] + 1)));
			out.add(s);
		}
	}

	// ------------------------------------------------------------------ places like a place

	static Map<String, Object> findSimilar(Req r) {
		User u = user(r);
		where(r, true);
		Place p = item(r, "itemid");
		Map<Place, Integer> fans = new HashMap<>();
		for (User o : BY_UID.values())
			if (o.likes.containsKey(p.id))
				for (String id : o.likes.keySet()) if (!id.equals(p.id)) fans.merge(D.place(id), 1, Integer::sum);
		List<Place> found = new ArrayList<>();
		for (Place q : D.places)
			if (q != p && !u.dislikes.contains(q.id) && (fans.isEmpty() ? shared(p.serving, q.serving) > 0 : fans.containsKey(q))) found.add(q);
		if (found.isEmpty())
			for (Place q : D.places) if (q != p && !u.dislikes.contains(q.id) && shared(p.that, q.that) > 0 && shared(p.intents, q.intents) > 0) found.add(q);
		found.sort(Comparator.comparingInt((Place q) -> -fans.getOrDefault(q, 0)).thenComparingInt(q -> -sim(p, q)).thenComparing(q -> q.id));
		int start = Math.max(0, r.num("start", 0));
		List<Object> page = new ArrayList<>();
		for (int i = start; i < Math.min(found.size(), start + PAGE); i++) {
			Place q = found.get(i);
			String shared = null;
			for (String id : q.intents) if (shared == null && p.intents.contains(id)) shared = id;
			page.add(business(r, q, score(r, q, true, List.of(p), false, false), shared != null ? shared : q.intents.get(0), List.of()));
		}
		if (page.isEmpty() && start > 0) r.soft(5030, NO_PLACES);
		return obj("businesses", page);
	}

	static Map<String, Object> review(Req r) {
		user(r);
		where(r, false);
		Place p = item(r, "itemid");
		List<Object> out = new ArrayList<>();
		for (String id : p.sources)
			out.add(obj("source", D.source(id).source, "url", HOST + "/review/" + id + "/" + p.id + ".html", "logo", HOST + "/img/logo/" + id + ".png"));
		return obj("sources", out);
	}

	// ------------------------------------------------------------------ teach

	static Map<String, Object> teachInit(Req r) {
		User u = user(r);
		int progress = progress(u);
		return obj("display_msg", u.likes.isEmpty() ? "Tell me about places you like." : "I know " + places(u.likes.size()) + " you like.",
				"max_qnum", progress >= 60 ? 3 : 5, "init_progress", progress, "like_count", u.likes.size(), "dislike_count", u.dislikes.size());
	}

	/**
	 * The teach calls. A qid names its question: "q1-<intent>-<n>" asks for
	 * a place you like (type 1), "q2-<intent>-<itemid>-<n>" lists places related to the one named
	 * (type 2). Answers to a type-1 qid get the type-2 question (T3, M3, T5); answers to a type-2
	 * qid are stored and get the next type-1 question (T4), or close the session once qnum reaches
	 * max_qnum (T6, M4); calls without answers get a type-1 question (T1, T2, M1, M2).
	 */
	static Map<String, Object> teachQuestion(Req r) {
		User u = user(r);
		where(r, false);
		int max = Math.max(1, r.num("max_qnum", 5)), qnum = r.num("qnum", 0);
		String[] qid = r.get("qid") == null ? new String[0] : r.get("qid").split("-");
		int type = qid.length >= 3 && D.intent(qid[1]) != null ? (qid[0].equals("q2") && qid.length == 4 ? 2 : qid[0].equals("q1") ? 1 : 0) : 0;
		String qIntent = type > 0 ? qid[1] : null;
		List<String[]> answers = new ArrayList<>();
		for (String a : ids(r.get("response"))) {
			int c = a.indexOf(':');
			Place p = D.place(c < 0 ? a : a.substring(0, c));
			if (p == null) throw new Fail(61, "invalid item id");
			String intent = c < 0 ? "" : a.substring(c + 1);
			if (D.intent(intent) == null) intent = qIntent != null ? qIntent : p.intents.get(0);
			answers.add(new String[] {p.id, intent});
		}
		for (String[] a : answers) {
			u.dislikes.remove(a[0]);
			if (u.likes.computeIfAbsent(a[0], k -> new LinkedHashSet<>()).add(a[1]) || type == 1) u.taught.merge(a[1], 1, Integer::sum);
		}
		Map<String, Object> out = obj("max_qnum", max, "qnum", qnum);
		if (type == 1 && !answers.isEmpty()) {
			Place named = D.place(answers.get(0)[0]);
			List<Place> related = new ArrayList<>();
			for (Place p : D.places) if (p != named && !u.likes.containsKey(p.id) && !u.dislikes.contains(p.id)) related.add(p);
			related.sort(Comparator.comparingInt((Place p) -> -(sim(named, p) + (p.intents.contains(qIntent) ? 2 : 0))).thenComparing(p -> p.id));
			List<Object> items = new ArrayList<>();
			for (Place p : related.subList(0, Math.min(6, related.size())))
				items.add(obj("itemid", p.id, "name", p.name, "loc", p.addr + ", " + D.near(p.nb).text, "intent", intentObj(intentFor(r, p, qIntent))));
			out.put("question", obj("qid", "q2-" + qIntent + "-" + named.id + "-" + ++u.questions,
					"text", "You like " + named.name + ". Which of these places do you like too?", "type", 2, "intent", intentObj(qIntent)));
			out.put("items", items);
		} else if (type == 2 && qnum >= max) {
			u.sessions++;
			out.put("total_progress", progress(u));
			out.put("display_msg", "Thanks! I know " + places(u.likes.size()) + " you like now.");
		} else {
			String intent = D.intent(r.get("intent")) != null ? r.get("intent") : null;
			if (intent == null) { // the intent taught least, looking on from the last question's
				int from = qIntent == null ? 0 : D.intents.indexOf(D.intent(qIntent)) + 1, best = Integer.MAX_VALUE;
				for (int i = 0; i < D.intents.size(); i++) {
					String id = D.intents.get((from + i) % D.intents.size()).id;
					if (u.taught.getOrDefault(id, 0) < best) { best = u.taught.getOrDefault(id, 0); intent = id; }
				}
			}
			out.put("question", obj("qid", "q1-" + intent + "-" + ++u.questions, "text", "Name a place you like for " + D.intent(intent).name + ".",
					"type", 1, "intent", intentObj(intent)));
		}
		out.put("init_progress", progress(u));
		return out;
	}
}
