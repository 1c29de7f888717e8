// Replacement for the app's web server (/APP/*.php and the version file) and for the geocoder
// (/maps/api/geocode/json), which can't be had here. It runs on 127.0.0.1; the app reaches it through
// the JVM's http.proxyHost/http.proxyPort. Every reply is computed from the data file it loads
// (hotspots, users, newest version) and from what the app sent; its state lives in memory.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Data file: one record a line, fields split by tabs, '#' starts a comment.
 * <pre>
 * version  CODE
 * user     EMAIL  PASSWORD
 * hotspot  HASH  NAME  ADDRESS  CITY  COUNTRY  TYPE  ACCESS  LAT  LON  UPDATED  USER  SOURCE  URL  PHONE  PASSWORD
 * </pre>
 */
public class AppServer {

	static class Hotspot {
		final String hash, name, address, city, country, type, access, lat, lon, updated, user, source, url, phone, password;
		final List<LocalDate> views = new ArrayList<LocalDate>();

		Hotspot(String[] f) {
			hash = f[1]; name = f[2]; address = f[3]; city = f[4]; country = f[5]; type = f[6]; access = f[7];
			lat = f[8]; lon = f[9]; updated = f[10]; user = f[11]; source = f[12]; url = f[13]; phone = f[14]; password = f[15];
		}

		String colour() {
			if (access.equalsIgnoreCase("Free")) return "Green";
			return password.isEmpty() ? "Red" : "Yellow";
		}

		List<String> row() {
			return List.of(hash, name, city, country, access);
		}
	}

	private final HttpServer http;
	private int version;
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private final List<Hotspot> hotspots = new ArrayList<Hotspot>();
	private final Map<String, Set<String>> favourites = new HashMap<String, Set<String>>();
	private final Map<String, LinkedList<String>> searches = new HashMap<String, LinkedList<String>>();
	private final Set<String> info = new HashSet<String>();

	private AppServer(File data) throws IOException {
		for (String line : Files.readAllLines(data.toPath(), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split("\t", -1);
			if (f[0].equals("version")) version = Integer.parseInt(f[1]);
			else if (f[0].equals("user")) users.put(f[1], f[2]);
			else if (f[0].equals("hotspot")) hotspots.add(new Hotspot(f));
			else throw new IOException("Unknown record: " + line);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	/**
	 * Starts a server with the data of the file on a free port of 127.0.0.1.
	 */
	public static AppServer start(File data) throws IOException {
		AppServer server = new AppServer(data);
		server.http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> q = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return q;
	}

	private static String base64(String value) {
		return new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = query(exchange);
		List<String> reply = new ArrayList<String>();
		String page = path.substring(path.lastIndexOf('/') + 1);
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String email = null;
		if (cookie != null)
			for (String c : cookie.split(";\\s*"))
				if (c.startsWith("SID=")) email = sessions.get(c.substring(4));
		int status = 200;

		if (path.equals("/maps/api/geocode/json")) {
			geocode(q.getOrDefault("address", ""), reply);
		} else if (!path.startsWith("/APP/")) {
			status = 404;
		} else if (page.equals("login.php") || page.equals("Register.php")) {
			String e = q.getOrDefault("email", ""), p = q.getOrDefault("password", "");
			boolean ok = page.equals("login.php") ? p.equals(users.get(e))
					: !e.isEmpty() && !p.isEmpty() && !users.containsKey(e);
			if (ok) {
				users.put(e, p);
				String sid = UUID.randomUUID().toString();
				sessions.put(sid, e);
				exchange.getResponseHeaders().add("Set-Cookie", "SID=" + sid + "; Path=/");
			}
			reply.add(ok ? "OK" : "KO");
		} else if (page.endsWith(".txt")) {
			reply.add("" + version);
		} else if (email == null) {
			reply.add("Unlogged");
		} else {
			status = app(page, q, email, reply);
		}
		byte[] body = (String.join("\n", reply) + (reply.isEmpty() ? "" : "\n")).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Hotspot find(String hash) {
		for (Hotspot h : hotspots) if (h.hash.equals(hash)) return h;
		return null;
	}

	private int app(String page, Map<String, String> q, String email, List<String> reply) {
		Set<String> fav = favourites.computeIfAbsent(email, k -> new LinkedHashSet<String>());
		LinkedList<String> searched = searches.computeIfAbsent(email, k -> new LinkedList<String>());
		switch (page) {
		case "info.php":
			info.add(base64(q.get("type")) + "_" + base64(q.get("name")));
			reply.add("OK");
			return 200;
		case "Delete.php":
			String key = q.get("key");
			reply.add(info.remove(key) ? key + " deleted" : key + " not found");
			return 200;
		case "add.php":
			if (find(q.get("h")) == null) return 404;
			fav.add(q.get("h"));
			reply.add("OK");
			return 200;
		case "search.php":
			searched.remove(q.get("city"));
			searched.addFirst(q.get("city"));
			reply.add("OK");
			return 200;
		case "MySearch.php":
			reply.addAll(searched.subList(0, Math.min(10, searched.size())));
			return 200;
		case "HsOnMap.php":
			hsOnMap(Double.parseDouble(q.get("lat")), Double.parseDouble(q.get("lon")), q.getOrDefault("type", ""), reply);
			return 200;
		case "My.php":
			List<Hotspot> inserted = new ArrayList<Hotspot>(), favs = new ArrayList<Hotspot>();
			for (Hotspot h : hotspots) {
				if (h.user.equals(email)) inserted.add(h);
				if (fav.contains(h.hash)) favs.add(h);
			}
			String search = q.get("search");
			if (search == null) {
				reply.add("" + inserted.size());
				reply.add("" + favs.size());
				return 200;
			}
			List<Hotspot> list = search.equalsIgnoreCase("inserted") ? inserted : favs;
			reply.add("" + list.size());
			for (Hotspot h : list) reply.addAll(h.row());
			return 200;
		case "Hs.php":
			Hotspot h = find(q.get("h"));
			if (h != null) hs(h, email, fav, reply);
			return 200;
		case "Stat.php":
			stat(reply);
			return 200;
		default:
			return 404;
		}
	}

	private void hsOnMap(double lat, double lon, String type, List<String> reply) {
		List<Hotspot> list = new ArrayList<Hotspot>();
		for (Hotspot h : hotspots)
			if (type.isEmpty() || type.equalsIgnoreCase("All") || h.type.equalsIgnoreCase(type)) list.add(h);
		double k = Math.cos(Math.toRadians(lat));
		list.sort(Comparator.comparingDouble(h -> Math.pow(Double.parseDouble(h.lat) - lat, 2)
				+ Math.pow((Double.parseDouble(h.lon) - lon) * k, 2)));
		reply.add("" + list.size());
		for (Hotspot h : list) reply.addAll(List.of(h.name, h.lat, h.lon, h.hash, h.colour()));
	}

	private void hs(Hotspot h, String email, Set<String> fav, List<String> reply) {
		LocalDate today = LocalDate.now();
		h.views.add(today);
		int year = 0, month = 0, day = 0;
		for (LocalDate d : h.views) {
			if (d.getYear() == today.getYear()) year++;
			if (d.getYear() == today.getYear() && d.getMonth() == today.getMonth()) month++;
			if (d.equals(today)) day++;
		}
		reply.addAll(List.of(h.name, h.address, h.type, h.access, h.lat, h.lon, h.updated, h.user, h.source,
				"" + h.views.size(), "" + year, "" + month, "" + day, h.url, h.phone,
				fav.contains(h.hash) ? "fav_true" : "fav_false",
				h.user.equals(email) ? "Edit.php?h=" + h.hash : "editable_false", h.password));
	}

	/**
	 * Adds a section: its count, then each key and count, most first.
	 */
	private static void counts(Map<String, Integer> counts, boolean ranked, List<String> reply) {
		List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		list.sort((a, b) -> b.getValue() - a.getValue());
		reply.add("" + list.size());
		int rank = 1;
		for (Map.Entry<String, Integer> e : list) {
			if (ranked) reply.add("" + rank++);
			reply.add(e.getKey());
			reply.add("" + e.getValue());
		}
	}

	private void stat(List<String> reply) {
		Map<String, Integer> byUser = new TreeMap<String, Integer>(), byCountry = new TreeMap<String, Integer>(),
				byType = new TreeMap<String, Integer>();
		for (Hotspot h : hotspots) {
			if (!h.user.isEmpty()) byUser.merge(h.user, 1, Integer::sum);
			byCountry.merge(h.country, 1, Integer::sum);
			byType.merge(h.type, 1, Integer::sum);
		}
		counts(byUser, true, reply);
		List<Hotspot> viewed = new ArrayList<Hotspot>(hotspots);
		viewed.sort((a, b) -> b.views.size() - a.views.size());
		viewed = viewed.subList(0, Math.min(10, viewed.size()));
		reply.add("" + viewed.size());
		for (Hotspot h : viewed) reply.addAll(h.row());
		counts(byCountry, false, reply);
		counts(byType, false, reply);
	}

	/**
	 * Unlike the Google Geocoding API, which resolves any address and returns fields such as
	 * formatted_address and address_components, this stub matches only the cities of loaded
	 * hotspots, ignoring case and outer spaces. It answers with the mean of their coordinates as
	 * geometry.location alone, and any other text gets ZERO_RESULTS.
	 */
	private void geocode(String city, List<String> reply) {
		double lat = 0, lon = 0;
		int n = 0;
		for (Hotspot h : hotspots)
			if (h.city.equalsIgnoreCase(city.trim())) {
				lat += Double.parseDouble(h.lat);
				lon += Double.parseDouble(h.lon);
				n++;
			}
		reply.add("{");
		reply.add("   \"results\" : [");
		if (n > 0) {
			reply.add("      {");
			reply.add("         \"geometry\" : {");
			reply.add("            \"location\" : {");
			reply.add("               \"lat\" : " + lat / n + ",");
			reply.add("               \"lng\" : " + lon / n);
			reply.add("            }");
			reply.add("         }");
			reply.add("      }");
		}
		reply.add("   ],");
		reply.add("   \"status\" : \"" + (n > 0 ? "OK" : "ZERO_RESULTS") + "\"");
		reply.add("}");
	}
}
