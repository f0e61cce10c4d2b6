/*
 * Stand-in for the app's own city web service, which is not served anywhere. Plain JDK: the app
 * POSTs application/x-www-form-urlencoded forms to http://127.0.0.1:<port>/<action> and reads
 * JSON back. All data lives in memory while the server runs; it starts from a seed file.
 *
 * Run: java stubs/server/citywebservice/CityWebService.java <port> [seed file, default stubs/server/seed-data.txt]
 */

package citywebservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class CityWebService implements HttpHandler {

	static final String DEFAULT_SEED = "stubs/server/seed-data.txt";
	/** Rows a getalldirtydata page holds. */
	static final int PAGE_SIZE = 3;

	/** Dirty spot fields the app sends with adddirtyimage and keeps in tbl_clean_city. */
	static final String[] SPOT_FIELDS = { "WardName", "Latitude", "Longitude", "DirtyImage", "Address",
			"ImageTitle", "CityID", "AddedDateDirty", "AddedDateClean", "UpdatedDate", "Status" };
	/** Clean photo fields the app sends with addcleanimage and keeps in cc_clean_image. */
	static final String[] CLEAN_FIELDS = { "off_clean_img_pid", "latitude", "longitude", "address", "city_id",
			"clean_image", "verify_image", "verify_date", "create_date", "update_date" };
	/** Kept from the first upload: the uploading device's own id, and when it was made. */
	static final List<String> KEPT_CLEAN_FIELDS = Arrays.asList("off_clean_img_pid", "create_date");

	final TreeMap<Integer, Map<String, Object>> cities = new TreeMap<>();
	final List<Map<String, Object>> zones = new ArrayList<>();
	final List<Map<String, Object>> wards = new ArrayList<>();
	/** Accounts by phone number. */
	final Map<String, Map<String, Object>> accounts = new LinkedHashMap<>();
	/** Dirty spots by CleanPID, clean photos by clean_img_pid, properties by pr_id. */
	final TreeMap<Integer, Map<String, Object>> spots = new TreeMap<>();
	final TreeMap<Integer, Map<String, Object>> cleans = new TreeMap<>();
	final TreeMap<Integer, Map<String, Object>> properties = new TreeMap<>();
	int nextUserId = 1;

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DEFAULT_SEED);
		System.out.println("CityWebService listening on http://127.0.0.1:" + args[0] + "/");
	}

	public static HttpServer start(int port) throws IOException {
		return start(port, DEFAULT_SEED);
	}

	public static HttpServer start(int port, String seedFile) throws IOException {
		CityWebService service = new CityWebService();
		service.loadSeed(seedFile);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", service);
		server.start();
		return server;
	}

	void loadSeed(String seedFile) throws IOException {
		for (String line : Files.readAllLines(Paths.get(seedFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "city":
				cities.put(Integer.valueOf(f[1]), row("city_id", Integer.valueOf(f[1]), "city_name", f[2]));
				break;
			case "zone":
				zones.add(row("zone_id", Integer.valueOf(f[1]), "zone_name", f[2]));
				break;
			case "ward":
				wards.add(row("ward_pid", Integer.valueOf(f[1]), "ward_name", f[2], "zone_id", Integer.valueOf(f[3])));
				break;
			case "account":
				Map<String, Object> a = newAccount(Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[7]);
				a.put("user_zone_id", f[6]);
				a.put("authtoken", f[8]);
				break;
			default:
				throw new IOException("Unknown seed record: " + line);
			}
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
		Map<String, Object> reply;
		synchronized (this) {
			reply = answer(action, form);
		}
		int status = 200;
		if (reply == null) {
			status = 404;
			reply = reply(0, "Unknown action " + action);
		}
		byte[] body = json(reply).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	Map<String, Object> answer(String action, Map<String, String> p) {
		switch (action) {
		case "register":
			return register(p);
		case "checkaccountexists":
			return checkAccountExists(p);
		case "verifyaccount":
			return verifyAccount(p);
		case "citylist":
			return cityList(p);
		case "addproperty":
			return addProperty(p);
		case "getmaxoffcleanimagepid":
		case "zonewardandcleanerlist":
		case "updatedeviceregistrationid":
		case "getalldirtydata":
		case "adddirtyimage":
		case "addcleanimage":
		case "getalldirtydatabydirtyid":
		case "getallcleandatabycleanid":
			Map<String, Object> user = authorised(p);
			if (user == null)
				return reply(0, "Invalid user or auth code.");
			return answerForUser(action, user, p);
		default:
			return null;
		}
	}

	Map<String, Object> answerForUser(String action, Map<String, Object> user, Map<String, String> p) {
		switch (action) {
		case "getmaxoffcleanimagepid":
			return maxOffCleanImagePid(user);
		case "zonewardandcleanerlist":
			return zoneWardAndCleanerList(user);
		case "updatedeviceregistrationid":
			user.put("device_registration_id", value(p, "device_registration_id"));
			return reply(1, "Device registered.", "device_registration_id", user.get("device_registration_id"));
		case "getalldirtydata":
			return allDirtyData(p);
		case "adddirtyimage":
			return addDirtyImage(user, p);
		case "addcleanimage":
			return addCleanImage(user, p);
		case "getalldirtydatabydirtyid":
			Map<String, Object> spot = spots.get(number(value(p, "CleanPID")));
			return spot == null ? reply(0, "Dirty image not found.") : reply(1, "", "data", list(spotRow(spot)));
		default: // getallcleandatabycleanid
			Map<String, Object> clean = cleans.get(number(value(p, "clean_img_pid")));
			return clean == null ? reply(0, "Clean image not found.") : reply(1, "", "data", list(clean));
		}
	}

	// --- accounts

	Map<String, Object> register(Map<String, String> p) {
		String phone = value(p, "phone").trim();
		if (phone.isEmpty())
			return reply(0, "Mobile number is required.");
		if (accounts.containsKey(phone))
			return reply(2, "This mobile number is already registered. Please login.");
		Map<String, Object> a = newAccount(nextUserId, phone, value(p, "user_name"), "User", value(p, "city_id"),
				value(p, "password"));
		a.put("user_email", value(p, "email"));
		a.put("user_firm", value(p, "firm"));
		a.put("user_address", value(p, "address"));
		a.put("user_type", value(p, "user_type"));
		return reply(1, "Registration done. Please enter the verification code sent by SMS.");
	}

	Map<String, Object> newAccount(int userId, String phone, String name, String role, String cityId, String password) {
		Map<String, Object> a = row("user_id", userId, "user_name", name, "user_mobile", phone, "user_email", "",
				"user_role", role, "user_city_id", cityId, "user_zone_id", "0", "user_firm", "", "user_address", "",
				"user_type", "", "authtoken", UUID.randomUUID().toString().replace("-", ""));
		a.put("password", password);
		a.put("device_id", "");
		a.put("device_registration_id", "");
		accounts.put(phone, a);
		nextUserId = Math.max(nextUserId, userId + 1);
		return a;
	}

	/** 1: known number, the app verifies it by SMS; 2: known and verified on this device; 0: unknown. */
	Map<String, Object> checkAccountExists(Map<String, String> p) {
		Map<String, Object> a = accounts.get(value(p, "phone_number").trim());
		if (a == null)
			return reply(0, "This mobile number is not registered. Please register first.");
		String deviceId = value(p, "device_id");
		if (!deviceId.isEmpty() && deviceId.equals(a.get("device_id")))
			return reply(2, "Welcome back.", "data", list(userRow(a, true)));
		return reply(1, "Verification code sent by SMS.");
	}

	/**
	 * The app makes the verification code on the device and checks it there, after the server
	 * answered, so the password sent cannot be checked here: it becomes the account's password,
	 * and the device becomes the account's device (checkaccountexists then answers 2 on it).
	 */
	Map<String, Object> verifyAccount(Map<String, String> p) {
		Map<String, Object> a = accounts.get(value(p, "phone_number").trim());
		if (a == null)
			return reply(0, "This mobile number is not registered. Please register first.");
		if (value(p, "password").isEmpty())
			return reply(0, "Verification code is missing.");
		a.put("password", value(p, "password"));
		a.put("device_id", value(p, "device_id"));
		return reply(1, "Account verified.", "data", list(userRow(a, true)));
	}

	/** The account whose id (userid, user_id or UserID) and auth code the request carries. */
	Map<String, Object> authorised(Map<String, String> p) {
		String userId = p.containsKey("userid") ? p.get("userid") : p.containsKey("user_id") ? p.get("user_id") : value(p, "UserID");
		for (Map<String, Object> a : accounts.values())
			if (String.valueOf(a.get("user_id")).equals(userId) && a.get("authtoken").equals(value(p, "authcode")))
				return a;
		return null;
	}

	/** The tbl_users columns of an account, with its auth token for the account's own login. */
	static Map<String, Object> userRow(Map<String, Object> a, boolean withToken) {
		Map<String, Object> r = new LinkedHashMap<>(a);
		r.remove("password");
		r.remove("device_id");
		r.remove("device_registration_id");
		if (!withToken)
			r.remove("authtoken");
		return r;
	}

	Map<String, Object> zoneWardAndCleanerList(Map<String, Object> user) {
		List<Object> users = new ArrayList<>();
		for (Map<String, Object> a : accounts.values())
			if (a.get("user_city_id").equals(user.get("user_city_id")))
				users.add(userRow(a, false));
		return reply(1, "", "userlist", users, "wardlist", wards, "zonelist", zones);
	}

	// --- cities and properties

	Map<String, Object> cityList(Map<String, String> p) {
		return reply(1, "", "data", new ArrayList<Object>(cities.tailMap(number(value(p, "max_id")), false).values()));
	}

	Map<String, Object> addProperty(Map<String, String> p) {
		int id = properties.isEmpty() ? 1 : properties.lastKey() + 1;
		Map<String, Object> property = new LinkedHashMap<String, Object>(p);
		property.put("pr_id", id);
		properties.put(id, property);
		return reply(1, "Property added.", "pr_id", id);
	}

	// --- dirty spots and their clean and verify photos

	Map<String, Object> addDirtyImage(Map<String, Object> user, Map<String, String> p) {
		int id = spots.isEmpty() ? 1 : spots.lastKey() + 1;
		Map<String, Object> spot = row("CleanPID", id, "ImageStatus", "Bad", "UserID", user.get("user_id"),
				"DirtyImageURL", "dirty_" + id + ".jpg");
		for (String field : SPOT_FIELDS)
			spot.put(field, value(p, field));
		// the app sends no address: the service finds one near the spot's coordinates
		if (value(p, "Address").isEmpty())
			spot.put("Address", "Near " + value(p, "Latitude") + ", " + value(p, "Longitude") + ", Indore");
		spots.put(id, spot);
		return reply(1, "Dirty image uploaded.", "CleanID", id, "Address", spot.get("Address"), "DirtyImageURL",
				spot.get("DirtyImageURL"));
	}

	/** A tbl_clean_city row; off_CleanPID is the server id, so rows from many devices never clash. */
	static Map<String, Object> spotRow(Map<String, Object> spot) {
		Map<String, Object> r = row("off_CleanPID", spot.get("CleanPID"));
		r.putAll(spot);
		r.put("CleanImage", "");
		r.put("is_offline", "0");
		return r;
	}

	/** Newest first; with CleanPID (the smallest the device holds) only the spots below it. */
	Map<String, Object> allDirtyData(Map<String, String> p) {
		String below = value(p, "CleanPID");
		Collection<Map<String, Object>> candidates = below.isEmpty() ? spots.descendingMap().values()
				: spots.headMap(number(below), false).descendingMap().values();
		List<Object> page = new ArrayList<>();
		for (Iterator<Map<String, Object>> i = candidates.iterator(); i.hasNext() && page.size() < PAGE_SIZE;)
			page.add(spotRow(i.next()));
		return page.isEmpty() ? reply(0, "No more dirty images.") : reply(1, "", "data", page);
	}

	/** A new clean photo for a dirty spot (empty clean_img_pid), or the verify photo of a known one. */
	Map<String, Object> addCleanImage(Map<String, Object> user, Map<String, String> p) {
		Map<String, Object> clean;
		int id = number(value(p, "clean_img_pid"));
		boolean isNew = id == 0;
		if (isNew) {
			Map<String, Object> spot = spots.get(number(value(p, "dirty_id")));
			if (spot == null)
				return reply(0, "Dirty image not found.");
			id = cleans.isEmpty() ? 1 : cleans.lastKey() + 1;
			clean = row("clean_img_pid", id, "dirty_id", spot.get("CleanPID"), "user_id", user.get("user_id"));
			for (String field : CLEAN_FIELDS)
				clean.put(field, "");
			clean.put("clean_image_url", "");
			clean.put("verify_image_url", "");
			cleans.put(id, clean);
		} else {
			clean = cleans.get(id);
			if (clean == null)
				return reply(0, "Clean image not found.");
		}
		for (String field : CLEAN_FIELDS)
			if (p.containsKey(field) && (isNew || !KEPT_CLEAN_FIELDS.contains(field)))
				clean.put(field, p.get(field));
		Map<String, Object> reply = reply(1, "Image uploaded.", "off_clean_img_pid", value(p, "off_clean_img_pid"),
				"clean_img_pid", id, "verified_uploaded", "0", "clean_uploaded", "0");
		if (p.containsKey("clean_image")) {
			clean.put("clean_image_url", "clean_" + id + ".jpg");
			reply.put("clean_image_url", clean.get("clean_image_url"));
			Map<String, Object> spot = spots.get((Integer) clean.get("dirty_id"));
			spot.put("ImageStatus", "Good");
			spot.put("AddedDateClean", clean.get("update_date"));
			spot.put("UpdatedDate", clean.get("update_date"));
		}
		if (p.containsKey("verify_image")) {
			clean.put("verify_image_url", "verify_" + id + ".jpg");
			reply.put("verify_image_url", clean.get("verify_image_url"));
		}
		return reply;
	}

	Map<String, Object> maxOffCleanImagePid(Map<String, Object> user) {
		int max = 0;
		for (Map<String, Object> clean : cleans.values())
			if (clean.get("user_id").equals(user.get("user_id")))
				max = Math.max(max, number(String.valueOf(clean.get("off_clean_img_pid"))));
		return reply(1, "", "max_id", max);
	}

	// --- small helpers: form in, JSON out

	static Map<String, Object> reply(int result, String message, Object... more) {
		Map<String, Object> r = row("result", result, "message", message);
		r.putAll(row(more));
		return r;
	}

	static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			r.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return r;
	}

	static List<Object> list(Object item) {
		List<Object> l = new ArrayList<>();
		l.add(item);
		return l;
	}

	static String value(Map<String, String> p, String key) {
		return p.containsKey(key) ? p.get(key) : "";
	}

	/** A whole number, or 0 when the text is empty or not a number. */
	static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	/** A repeated key keeps its first value. */
	static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			String val = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
			if (!form.containsKey(key))
				form.put(key, val);
		}
		return form;
	}

	static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, value);
		return sb.toString();
	}

	static void writeJson(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sep);
				writeString(sb, String.valueOf(e.getKey()));
				sb.append(':');
				writeJson(sb, e.getValue());
				sep = ",";
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			String sep = "";
			for (Object item : (Collection<?>) value) {
				sb.append(sep);
				writeJson(sb, item);
				sep = ",";
			}
			sb.append(']');
		} else {
			writeString(sb, value.toString());
		}
	}

	static void writeString(StringBuilder sb, String s) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			case '\b': sb.append("\\b"); break;
			case '\f': sb.append("\\f"); break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		sb.append('"');
	}
}
