// A stand-in for the app's server, which can't be had, written from the client's own calls in
// HTTPGet. On port 80 of 127.0.0.1 it answers the app's /rest/... calls
// (Api), Bing image search 2.0 (/json.aspx, for the key that auth hands out), and the images, menu,
// place and review pages that its data links to. Only com.sun.net.httpserver and Gson.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import standin.Places.Place;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public final class AppServer {
	static final int PORT = 80;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final byte[] PNG = resource("placeholder.png");
	private static HttpServer server;

	private AppServer() {
	}

	/** Starts the server in this process, on daemon threads, unless something already listens on 127.0.0.1:80. */
	public static synchronized void ensureRunning() {
		if (server != null || listening()) return;
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(loopback(), PORT), 64);
			s.createContext("/", AppServer::handle);
			s.setExecutor(Executors.newFixedThreadPool(16, r -> {
				Thread t = new Thread(r, "standin-http");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes its daemon flag from the thread that starts it.
			Thread starter = new Thread(s::start, "standin-start");
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException e) {
			if (!listening()) throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Forgets what users have stored (likes, dislikes, bookmarks, recents, teach answers, profiles); uids stay valid. */
	public static void reset() {
		Api.reset();
	}

	public static void main(String[] args) throws InterruptedException {
		ensureRunning();
		if (server == null) {
			System.out.println("Something already listens on 127.0.0.1:" + PORT + ".");
			return;
		}
		System.out.println("Server stand-in listening on http://127.0.0.1:" + PORT + "/ (Ctrl-C stops it).");
		new CountDownLatch(1).await();
	}

	private static InetAddress loopback() throws IOException {
		return InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(loopback(), PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] resource(String name) {
		try (InputStream in = AppServer.class.getResourceAsStream(name)) {
			return in.readAllBytes();
		} catch (Exception e) {
			throw new IllegalStateException("cannot read standin/" + name, e);
		}
	}

	// ------------------------------------------------------------------ requests

	private static void handle(HttpExchange x) {
		try {
			String path = x.getRequestURI().getRawPath(), query = x.getRequestURI().getRawQuery();
			String target = query == null ? path : path + "?" + query;
			if (target.startsWith("/rest/")) rest(x, target);
			else if (path.equals("/json.aspx")) send(x, 200, "application/json; charset=utf-8", bing(form(query)));
			else if (path.matches("/(img|images)/.*\\.(png|jpg)([&?].*)?")) send(x, 200, "image/png", PNG); // "&sz=" may follow
			else {
				String page = page(path);
				if (page == null) send(x, 404, "text/plain; charset=utf-8", "Not found\n".getBytes(StandardCharsets.UTF_8));
				else send(x, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/**
	 * As HTTPGet builds a call, the parameters sit in the raw target after the endpoint (a '?' in it is
	 * kept as part of a value); pairs split on '&', each at its first '='; values are
	 * percent-decoded but '+' stays '+'; the first of repeated keys counts.
	 */
	private static void rest(HttpExchange x, String target) throws IOException {
		String endpoint = "", rest = "";
		for (String e : Api.endpoints()) {
			String bare = e.substring(0, e.length() - 1);
			if (target.startsWith(e)) rest = target.substring(e.length());
			else if (target.equals(bare) || target.startsWith(bare + "?")) rest = target.substring(bare.length());
			else continue;
			endpoint = e;
			break;
		}
		if (rest.startsWith("?")) rest = rest.substring(1);
		Map<String, String> params = new HashMap<>();
		for (String pair : rest.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			params.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq), false), eq < 0 ? "" : decode(pair.substring(eq + 1), false));
		}
		send(x, 200, "application/json; charset=utf-8", GSON.toJson(Api.answer(endpoint, params)).getBytes(StandardCharsets.UTF_8));
	}

	/** Percent-decodes as UTF-8 (raw non-ASCII bytes pass through); '+' is a space only in forms. */
	static String decode(String s, boolean plusIsSpace) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && hex(s.charAt(i + 1)) >= 0 && hex(s.charAt(i + 2)) >= 0) {
				b.write(hex(s.charAt(i + 1)) * 16 + hex(s.charAt(i + 2)));
				i += 2;
			} else if (c == '+' && plusIsSpace) b.write(' ');
			else if (c < 0x100) b.write(c);
			else b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static int hex(char c) {
		return Character.digit(c, 16);
	}

	private static Map<String, String> form(String query) {
		Map<String, String> m = new HashMap<>();
		if (query != null) for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) m.putIfAbsent(decode(pair.substring(0, eq), true).toLowerCase(Locale.US), decode(pair.substring(eq + 1), true));
		}
		return m;
	}

	// ------------------------------------------------------------------ Bing image search 2.0

	/** The images of the places whose name is in the query, in Bing 2.0's JSON; an unknown AppId is refused. */
	private static byte[] bing(Map<String, String> q) {
		String terms = q.getOrDefault("query", ""), key = q.get("appid");
		Map<String, Object> response = Api.obj("Version", "2.2", "Query", Api.obj("SearchTerms", terms));
		if (!Api.knownBingKey(key)) {
			response.put("Errors", List.of(Api.obj("Code", 1002, "Message", "Parameter has invalid value.",
					"Parameter", "SearchRequest.AppId", "Value", key == null ? "" : key)));
		} else {
			Set<String> words = words(terms);
			List<Object> all = new ArrayList<>();
			for (Place p : Api.D.places) {
				if (words.isEmpty() || !words.containsAll(words(p.name))) continue;
				for (int k = 1; k <= 2 + p.reviews % 4; k++) {
					String img = Api.HOST + "/img/" + p.id + "/photo" + k + ".png";
					all.add(Api.obj("Title", p.name + " (" + k + ")", "MediaUrl", img, "Url", Api.HOST + "/place/" + p.id, "DisplayUrl", img,
							"Width", 96, "Height", 72, "FileSize", PNG.length, "ContentType", "image/png",
							"Thumbnail", Api.obj("Url", Api.HOST + "/img/" + p.id + "/thumb" + k + ".png", "ContentType", "image/png",
									"Width", 96, "Height", 72, "FileSize", PNG.length)));
				}
			}
			int count = Math.max(1, Math.min(50, number(q.get("image.count"), 10)));
			List<Object> page = all.subList(0, Math.min(count, all.size()));
			// Offset is always 0 and any Image.Offset parameter is ignored, so every call gets the
			// first results again, unlike Bing 2.0, which skips that many results so that results
			// can be paged.
			Map<String, Object> image = Api.obj("Total", all.size(), "Offset", 0);
			if (!page.isEmpty()) image.put("Results", page);
			response.put("Image", image);
		}
		return GSON.toJson(Api.obj("SearchResponse", response)).getBytes(StandardCharsets.UTF_8);
	}

	private static Set<String> words(String s) {
		Set<String> out = new HashSet<>();
		for (String w : s.toLowerCase(Locale.US).split("[^a-z0-9]+")) if (!w.isEmpty()) out.add(w);
		return out;
	}

	private static int number(String s, int dflt) {
		try { return Integer.parseInt(s); } catch (RuntimeException e) { return dflt; }
	}

	// ------------------------------------------------------------------ pages the data links to

	/** /menu/<id>.html, /place/<id>[/...] and /review/<source>/<id>.html, made from the data. */
	private static String page(String path) {
		String[] s = path.split("/");
		if (s.length >= 3 && s[1].equals("place") && Api.D.place(s[2]) != null) {
			Place p = Api.D.place(s[2]);
			return html(p.name, "<p>" + esc(p.addr) + ", " + esc(Api.D.near(p.nb).text) + ", " + esc(Api.D.city.name) + "</p><p>" + esc(p.phone)
					+ "</p><p>" + esc(Places.week(p)) + "</p><p>" + esc(String.join(", ", Api.D.texts(p.serving))) + " &middot; " + "$".repeat(p.price) + "</p>");
		}
		if (s.length == 3 && s[1].equals("menu") && s[2].endsWith(".html") && Api.D.place(s[2].replace(".html", "")) != null) {
			Place p = Api.D.place(s[2].replace(".html", ""));
			StringBuilder b = new StringBuilder();
			int base = new int[] {6, 12, 21, 34}[p.price - 1], i = 0;
			for (String id : p.serving) {
				b.append("<h2>").append(esc(Api.D.serving(id).text)).append("</h2><ul>");
				for (String dish : Api.D.serving(id).dishes) b.append("<li>").append(esc(dish)).append(" &mdash; $").append(base + 3 * (i++ % 4)).append("</li>");
				b.append("</ul>");
			}
			return html(p.name + ": menu", b.toString());
		}
		if (s.length == 4 && s[1].equals("review") && Api.D.source(s[2]) != null && Api.D.place(s[3].replace(".html", "")) != null) {
			Place p = Api.D.place(s[3].replace(".html", ""));
			StringBuilder b = new StringBuilder("<p>Rated " + p.rating + " from " + p.reviews + " reviews.</p><ul>");
			for (String g : p.good) b.append("<li>Good: ").append(esc(g.substring(g.indexOf('%') + 1))).append("</li>");
			for (String g : p.bad) b.append("<li>Not so good: ").append(esc(g.substring(g.indexOf('%') + 1))).append("</li>");
			return html(Api.D.source(s[2]).source + " on " + p.name, b + "</ul>");
		}
		return null;
	}

	private static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>\n";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
