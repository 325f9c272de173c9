// Stands in for the app's web API (a local test replacement, not the real service).
// Store: the state (one JSON array per table, loaded from data.json) and the JSON shapes the screens read.
package com.selnetro.server;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class Store {
	static final int PAGE_SIZE = 5;

	/** The whole state: one JSONArray per table (plus the "version" object); every value is a string. */
	public final JSONObject db;
	final Map<String, String> codes = new HashMap<>();

	Store() throws Exception {
		db = new JSONObject(resource("data.json"));
		long now = System.currentTimeMillis();
		for (String t : db.keySet()) {
			JSONArray a = db.optJSONArray(t);
			for (int i = 0; a != null && i < a.length(); i++) {
				resolveDays(a.getJSONObject(i), now);
			}
		}
	}

	/** Turns "key@days": offset into "key": the time that many days from now. */
	private static void resolveDays(JSONObject o, long now) throws Exception {
		for (String k : new ArrayList<>(o.keySet())) {
			if (k.endsWith("@days")) {
				long t = now + (long) (o.getDouble(k) * 86400000L);
				o.remove(k);
				o.put(k.substring(0, k.length() - 5), time(t));
			}
		}
	}

	static String resource(String name) {
		try (InputStream in = Store.class.getResourceAsStream(name)) {
			if (in != null) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			return Files.readString(Paths.get("stubs/server/com/selnetro/server", name));
		} catch (Exception e) {
			throw new IllegalStateException("server resource missing: " + name, e);
		}
	}

	/** One request: method, route key ("module/controller/action", lower case), parameters, session user. */
	static final class Req {
		String method, key;
		final Map<String, String> p = new HashMap<>();
		final List<String> authids = new ArrayList<>();
		String authid = "";
		JSONObject user;

		String get(String k) {
			String v = p.get(k);
			return v == null ? "" : v.trim();
		}

		int page() {
			try {
				return Math.max(1, Integer.parseInt(get("page")));
			} catch (NumberFormatException e) {
				return 1;
			}
		}

		String uid() {
			return user == null ? "" : user.optString("user_id");
		}
	}

	/** A response body with its content type. */
	static final class Reply {
		final String type;
		final byte[] body;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	static Reply json(String code, Object result) throws Exception {
		String s = new JSONObject().put("code", code).put("result", result).toString();
		return new Reply("application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply ok(Object result) throws Exception {
		return json("100", result);
	}

	static Reply err(String code, String message) throws Exception {
		return json(code, message);
	}

	static Reply html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
		return new Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- tables ----

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	static int num(JSONObject o, String key) {
		try {
			return Integer.parseInt(o.optString(key, "0").trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	List<JSONObject> all(String table) {
		JSONArray a = db.optJSONArray(table);
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.optJSONObject(i));
		}
		return l;
	}

	List<JSONObject> where(String table, Predicate<JSONObject> p) {
		List<JSONObject> l = all(table);
		l.removeIf(p.negate());
		return l;
	}

	List<JSONObject> where(String table, String key, String value) {
		return where(table, o -> o.optString(key).equals(value));
	}

	JSONObject first(String table, Predicate<JSONObject> p) {
		List<JSONObject> l = where(table, p);
		return l.isEmpty() ? null : l.get(0);
	}

	JSONObject find(String table, String key, String value) {
		return value == null || value.isEmpty() ? null : first(table, o -> o.optString(key).equals(value));
	}

	/** Adds a row, giving it the next id under idKey; returns the row. */
	JSONObject insert(String table, String idKey, JSONObject row) throws Exception {
		int max = 0;
		for (JSONObject o : all(table)) {
			max = Math.max(max, num(o, idKey));
		}
		row.put(idKey, String.valueOf(max + 1));
		db.getJSONArray(table).put(row);
		return row;
	}

	void delete(String table, Predicate<JSONObject> p) throws Exception {
		JSONArray a = db.getJSONArray(table);
		for (int i = a.length() - 1; i >= 0; i--) {
			if (p.test(a.getJSONObject(i))) {
				a.remove(i);
			}
		}
	}

	static Comparator<JSONObject> by(String key) {
		return Comparator.comparing(o -> o.optString(key));
	}

	static Comparator<JSONObject> byNum(String key) {
		return Comparator.comparingInt(o -> num(o, key));
	}

	static JSONArray page(List<JSONObject> rows, int page) throws Exception {
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
			a.put(rows.get(i));
		}
		return a;
	}

	static JSONObject pick(JSONObject from, String... keys) throws Exception {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			o.put(k, from.isNull(k) ? "" : from.optString(k));
		}
		return o;
	}

	JSONObject userById(String id) {
		return find("users", "user_id", id);
	}

	JSONObject userByNick(String nick) {
		return find("users", "nick_name", nick);
	}

	boolean started(JSONObject event) throws Exception {
		return event.optString("event_begin_time").compareTo(now()) <= 0;
	}

	// ---- shapes read by the screens ----

	static final String[] AUTHOR = {"nick_name", "sex", "level", "avatar_url"};

	JSONObject withAuthor(JSONObject o, String userId) throws Exception {
		JSONObject u = userById(userId);
		for (String k : AUTHOR) {
			o.put(k, u == null ? (k.equals("level") ? "0" : "") : u.optString(k));
		}
		return o;
	}

	JSONObject blog(JSONObject b) throws Exception {
		JSONObject o = pick(b, "blog_id", "user_id", "tag_id", "media_list", "blog_body", "create_time");
		o.put("favor_count", String.valueOf(where("blog_favors", "blog_id", b.optString("blog_id")).size()));
		o.put("post_count", String.valueOf(where("replies", "blog_id", b.optString("blog_id")).size()));
		JSONObject tag = find("tags", "tag_id", b.optString("tag_id"));
		o.put("tag_name", tag == null ? "" : tag.optString("tag_name"));
		return withAuthor(o, b.optString("user_id"));
	}

	JSONArray blogs(List<JSONObject> rows, int page) throws Exception {
		rows.sort(byNum("blog_id").reversed());
		JSONArray a = page(rows, page);
		for (int i = 0; i < a.length(); i++) {
			a.put(i, blog(a.getJSONObject(i)));
		}
		return a;
	}

	JSONArray replies(String blogId, int page) throws Exception {
		List<JSONObject> rows = where("replies", "blog_id", blogId);
		rows.sort(byNum("reply_id"));
		JSONArray a = page(rows, page);
		for (int i = 0; i < a.length(); i++) {
			JSONObject r = a.getJSONObject(i);
			JSONObject o = withAuthor(pick(r, "reply_id", "user_id", "blog_id", "media_url", "reply_body", "create_time"),
					r.optString("user_id"));
			JSONObject u = userById(r.optString("user_id"));
			o.put("school_id", u == null ? "" : u.optString("school_id"));
			a.put(i, o);
		}
		return a;
	}

	JSONArray schoolList(String ids) throws Exception {
		JSONArray a = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject s = find("schools", "school_id", id.trim());
			if (s != null) {
				a.put(pick(s, "school_id", "school_name"));
			}
		}
		if (a.length() == 0) {
			a.put(new JSONObject().put("school_id", "0").put("school_name", ""));
		}
		return a;
	}

	/** An event row of the event lists (the "my events" lists read a subset of its keys). */
	JSONObject event(JSONObject e) throws Exception {
		JSONObject o = pick(e, "event_id", "event_title", "event_begin_time", "event_end_time", "tag_name",
				"event_pic_list", "type_name", "venues", "member_level_limit");
		o.put("school_list", schoolList(e.optString("school_ids")));
		o.put("post_count", String.valueOf(where("posts", "event_id", e.optString("event_id")).size()));
		return o;
	}

	JSONArray events(List<JSONObject> rows, int page) throws Exception {
		JSONArray a = page(rows, page);
		for (int i = 0; i < a.length(); i++) {
			a.put(i, event(a.getJSONObject(i)));
		}
		return a;
	}

	/** A goods row (plus level_limit and stock); create_time and status come from the caller. */
	JSONObject goods(JSONObject g) throws Exception {
		JSONObject o = pick(g, "item_id", "goods_name", "goods_pic_list", "catalog_id", "price", "level_limit", "stock",
				"create_time");
		JSONObject c = find("catalogs", "catalog_id", g.optString("catalog_id"));
		o.put("catalog_name", c == null ? "" : c.optString("catalog_name"));
		return o;
	}

	String schoolName(JSONObject u) {
		JSONObject s = find("schools", "school_id", u.optString("school_id"));
		return s == null ? "" : s.optString("school_name");
	}

	/** A user's profile; with a viewer also "watch" (the viewer's follow id or "0"). */
	JSONObject profile(JSONObject u, JSONObject viewer) throws Exception {
		String id = u.optString("user_id");
		JSONObject o = pick(u, "user_id", "nick_name", "sex", "avatar_url", "back_ground_pic", "certification", "level");
		o.put("school_name", schoolName(u));
		o.put("watch_count", String.valueOf(where("follows", "user_id", id).size()));
		o.put("fans_count", String.valueOf(where("follows", "target_id", id).size()));
		o.put("unread_count", String.valueOf(
				where("messages", m -> m.optString("to_id").equals(id) && m.optString("delivered").equals("0")).size()));
		JSONObject w = viewer == null ? null : first("follows",
				f -> f.optString("user_id").equals(viewer.optString("user_id")) && f.optString("target_id").equals(id));
		o.put("watch", w == null ? "0" : w.optString("watch_id"));
		return o;
	}
}
