// Data of the stand-in for the app's server (stubs/server), which can't be had: the invented
// places, neighbourhoods and category lists of places.json, with the arithmetic on them (distance,
// opening hours) that the answers need.
package standin;

import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Places {
	/** One entry of a category list: an intent, price, serving, that, neighbourhood or source. */
	static final class Cat {
		String id, text, name, image, zip, source;
		double lat, lng;
		int from, to;
		List<String> dishes;
	}

	static final class City {
		String name, state, country;
		double lat, lng;
	}

	static final class Place {
		String id, name, addr, nb, phone;
		double lat, lng, rating;
		int price, open, close, reviews;
		int[] votes;
		List<String> intents, serving, that, good, bad, sources;
		List<Integer> closed;
	}

	City city;
	Cat quickPicks;
	List<Cat> intents, prices, serving, that, near, sources;
	List<Place> places;
	private final transient Map<String, Object> byId = new HashMap<>();

	static Places load() {
		try (Reader in = new InputStreamReader(Places.class.getResourceAsStream("places.json"), StandardCharsets.UTF_8)) {
			Places d = new Gson().fromJson(in, Places.class);
			for (List<?> list : List.of(d.intents, d.prices, d.serving, d.that, d.near, d.sources, d.places))
				for (Object o : list) d.byId.put(o instanceof Cat ? ((Cat) o).id : ((Place) o).id, o);
			return d;
		} catch (Exception e) {
			throw new IllegalStateException("cannot read standin/places.json", e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T get(String id, List<T> kind) {
		Object o = id == null ? null : byId.get(id);
		return o != null && kind.contains(o) ? (T) o : null;
	}

	Place place(String id) { return get(id, places); }
	Cat intent(String id) { return get(id, intents); }
	Cat near(String id) { return get(id, near); }
	Cat serving(String id) { return get(id, serving); }
	Cat that(String id) { return get(id, that); }
	Cat source(String id) { return get(id, sources); }
	/** The price level 1..4 of a price id, or 0. */
	int price(String id) { Cat c = get(id, prices); return c == null ? 0 : prices.indexOf(c) + 1; }

	/** The texts of the given serving or that ids. */
	List<String> texts(List<String> ids) {
		List<String> out = new ArrayList<>();
		for (String id : ids) if (byId.get(id) instanceof Cat) out.add(((Cat) byId.get(id)).text);
		return out;
	}

	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double r = Math.toRadians(lat2 - lat1) / 2, s = Math.toRadians(lng2 - lng1) / 2;
		double a = Math.sin(r) * Math.sin(r) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(s) * Math.sin(s);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- opening hours; day is Calendar.DAY_OF_WEEK (1 = Sunday), hour 0..23 ----

	static boolean openOn(Place p, int day) { return !p.closed.contains(day); }

	static boolean isOpen(Place p, int day, int hour) {
		if (openOn(p, day) && hour >= p.open && hour < p.close) return true;
		int yesterday = day == 1 ? 7 : day - 1;
		return p.close > 24 && openOn(p, yesterday) && hour < p.close - 24;
	}

	static String clock(int h) {
		h %= 24;
		return h == 0 ? "12am" : h == 12 ? "12pm" : h < 12 ? h + "am" : (h - 12) + "pm";
	}

	static String hours(Place p) { return clock(p.open) + "-" + clock(p.close); }

	/** "Tue-Sun 5pm-11pm": runs of open days, Monday first. */
	static String week(Place p) {
		String[] names = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
		int[] order = {2, 3, 4, 5, 6, 7, 1};
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (!openOn(p, order[i])) continue;
			int j = i;
			while (j + 1 < 7 && openOn(p, order[j + 1])) j++;
			if (b.length() > 0) b.append(", ");
			b.append(names[order[i] - 1]).append(j > i ? "-" + names[order[j] - 1] : "");
			i = j;
		}
		return b + " " + hours(p);
	}

	static String openLabel(Place p, int day, int hour) {
		if (isOpen(p, day, hour)) return "Open now";
		if (openOn(p, day) && hour < p.open) return "Opens at " + clock(p.open);
		return "Closed now";
	}
}
