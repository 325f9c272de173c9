// Stands in for the app's web API (a local test replacement, not the real service).
// ApiServer: the HTTP side (JDK com.sun.net.httpserver), the routing table and the API for tests.
// Usage: ApiServer s = ApiServer.start(); ... s.stop();
package com.selnetro.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ApiServer extends MarketApi {
	interface Handler {
		Reply handle(Req r) throws Exception;
	}

	private static final boolean LOGIN = true, OPEN = false;
	private final Map<String, Object[]> routes = new HashMap<>();
	private final Map<String, String> broken = new HashMap<>();
	private HttpServer http;
	private ExecutorService pool;

	private ApiServer() throws Exception {
		// accounts
		on("* account/login/login", OPEN, this::login);
		on("* account/quesinfo/user", LOGIN, this::myInfo);
		on("* account/register/verifycode", OPEN, this::registerCode);
		on("* account/register/register", OPEN, this::register);
		on("* account/edit/self", LOGIN, this::editSelf);
		on("* account/login/checkauthid", OPEN, this::checkAuthid);
		on("* account/edit/pw", LOGIN, this::changePw);
		on("* account/center/self", LOGIN, this::mySummary);
		on("* account/quesinfo/schoollist", OPEN, this::schools);
		on("* account/center/other", OPEN, this::other);
		on("* account/center/watch", LOGIN, this::watch);
		on("* account/watch/list", LOGIN, r -> follows(r, false));
		on("* account/watch/funs", LOGIN, r -> follows(r, true));
		on("* account/findpw/verifycode", OPEN, this::resetCode);
		on("* account/findpw/reset", OPEN, this::reset);
		on("* account/message/list", LOGIN, this::conversations);
		on("GET account/message/msg", LOGIN, this::newMessages);
		on("POST account/message/msg", LOGIN, this::send);
		// bubbles and tip-offs
		on("* blog/index/index", OPEN, this::homeBlogs);
		on("* blog/index/tag", OPEN, this::tags);
		on("* blog/index/topic", OPEN, this::topic);
		on("* blog/index/add", LOGIN, this::newBlog);
		on("* blog/detail/index", OPEN, this::blogDetail);
		on("* blog/detail/reply", OPEN, this::moreReplies);
		on("* blog/reply/add", LOGIN, this::reply);
		on("* blog/favor/index", LOGIN, this::likeBlog);
		on("* blog/center/self", LOGIN, this::myBlogs);
		on("* blog/center/other", OPEN, this::otherBlogs);
		on("* blog/tipoff/index", OPEN, this::tipoff);
		on("* events/tipoff/index", OPEN, this::tipoff);
		// events
		on("* events/index/index", OPEN, this::eventList);
		on("* events/sort/by", OPEN, this::eventFilter);
		on("* events/center/join", LOGIN, this::joinedList);
		on("* events/center/self", LOGIN, this::signUpList);
		on("* events/watch/index", LOGIN, this::eventWatch);
		on("* events/post/index", OPEN, this::comments);
		on("* events/post/add", LOGIN, this::addComment);
		on("* events/detail/index", OPEN, this::eventDetail);
		on("* events/detail/page", OPEN, this::eventPage);
		on("* events/join/index", LOGIN, this::join);
		on("* events/favor/index", LOGIN, r -> toggle(r, "event_favors", "favor_id"));
		// market
		on("* market/index/index", OPEN, this::homeGoods);
		on("* market/detail/ad", OPEN, r -> ads(r, "market_ads"));
		on("* market/detail/catalog", OPEN, this::catalogs);
		on("* market/detail/filter", OPEN, this::filter);
		on("* market/detail/search", OPEN, this::search);
		on("* market/detail/item", OPEN, this::item);
		on("* market/deal/index", LOGIN, this::deal);
		on("* market/deal/page", OPEN, this::dealPage);
		on("* market/deal/done", OPEN, this::dealDone);
		on("* market/watch/add", LOGIN, this::collect);
		on("* market/watch/remove", LOGIN, this::uncollect);
		on("* market/center/money", LOGIN, this::money);
		on("* market/center/list", LOGIN, r -> myGoods(r, "exchanges"));
		on("* market/watch/index", LOGIN, r -> myGoods(r, "goods_watches"));
		// home, version, WebView pages, files
		on("* home/index/getad", OPEN, r -> ads(r, "banners"));
		on("* home/index/version", OPEN, this::version);
		on("* sign/index/index", OPEN, this::signPage);
		on("* luckydraw/index/index", OPEN, this::drawPage);
		on("* img", OPEN, this::image);
		on("* download", OPEN, this::download);
	}

	private void on(String key, boolean login, Handler h) {
		routes.put(key, new Object[] {login, h});
	}

	// ---- API for tests and the start command ----

	/** Starts on 127.0.0.1 at a free port with fresh state; sets System property selnetro.server. */
	public static ApiServer start() {
		try {
			ApiServer s = new ApiServer();
			s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.http.createContext("/", s::serve);
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "api-server");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.start();
			System.setProperty("selnetro.server", s.url());
			System.out.println("[server] web API stand-in at " + s.url());
			return s;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		System.clearProperty("selnetro.server");
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/**
	 * From now on the route key (e.g. "blog/center/self") answers body as it stands, e.g. "oops" for a reply that is
	 * not JSON, or fails with HTTP 500 (HttpUtils then returns "-1", as on a network failure) when body is null.
	 */
	public void breakRoute(String key, String body) {
		synchronized (db) {
			broken.put(key, body);
		}
	}

	/** The route answers as usual again. */
	public void mendRoute(String key) {
		synchronized (db) {
			broken.remove(key);
		}
	}

	public JSONObject user(String mobile) {
		synchronized (db) {
			return find("users", "mobile", mobile);
		}
	}

	public int beans(String mobile) {
		return num(user(mobile), "beans");
	}

	/** The last verify code sent to that mobile (registration or password reset), or null. */
	public String verifyCode(String mobile) {
		synchronized (db) {
			return codes.get(mobile);
		}
	}

	/** A fresh valid authid for a seeded user. */
	public String login(String mobile) {
		synchronized (db) {
			try {
				return newAuthid(user(mobile).optString("user_id"));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Rows of a table whose field equals value (all rows when key is null). */
	public JSONArray rows(String table, String key, String value) {
		synchronized (db) {
			return new JSONArray(key == null ? all(table) : where(table, key, value));
		}
	}

	public int count(String table, String key, String value) {
		return rows(table, key, value).length();
	}

	/** GET as the WebView would, the authid (may be null) sent as Cookie "authid=..."; returns the body. */
	public String fetch(String pathAndQuery, String authid) {
		return request("GET", pathAndQuery, authid, null);
	}

	/** POST an urlencoded form; returns the body. */
	public String post(String path, String form) {
		return request("POST", path, null, form);
	}

	/** The URL a page navigates to (its a#next link), e.g. the deal page's campus_app:// target; null if none. */
	public static String nextUrl(String html) {
		Matcher m = Pattern.compile("id=\"next\" href=\"([^\"]*)\"").matcher(html);
		return m.find() ? m.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : null;
	}

	private String request(String method, String path, String authid, String form) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url() + path).openConnection();
			c.setRequestMethod(method);
			if (authid != null) {
				c.setRequestProperty("Cookie", "authid=" + authid);
			}
			if (form != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
				c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- HTTP ----

	private void serve(HttpExchange ex) {
		Reply reply;
		try {
			Req r = parse(ex);
			Object[] route = routes.get(r.method + " " + r.key);
			if (route == null) {
				route = routes.get("* " + r.key);
			}
			synchronized (db) {
				for (String a : r.authids) {
					JSONObject s = a.isEmpty() ? null : find("sessions", "authid", a);
					if (s != null) {
						r.authid = a;
						r.user = userById(s.optString("user_id"));
						break;
					}
				}
				if (broken.containsKey(r.key)) {
					String b = broken.get(r.key);
					reply = b == null ? null : new Reply("text/plain; charset=utf-8", b.getBytes(StandardCharsets.UTF_8));
				} else if (route == null) {
					reply = err("404", "接口不存在");
				} else if ((Boolean) route[0] && r.user == null) {
					reply = err("401", "请先登录");
				} else {
					reply = ((Handler) route[1]).handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply("application/json; charset=utf-8",
					"{\"code\":\"500\",\"result\":\"服务器错误\"}".getBytes(StandardCharsets.UTF_8));
		}
		try (OutputStream out = ex.getResponseBody()) {
			if (reply == null) {
				ex.sendResponseHeaders(500, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", reply.type);
			ex.sendResponseHeaders(200, reply.body.length);
			out.write(reply.body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Path /module/controller/action[/key/value]*[/last].json: the route key is the first three segments in lower case
	 * ("img" and "download" take one); the value of the last pair, or the constant last segment, loses its extension.
	 */
	private Req parse(HttpExchange ex) throws Exception {
		Req r = new Req();
		r.method = ex.getRequestMethod().toUpperCase();
		String[] seg = ex.getRequestURI().getRawPath().substring(1).split("/", -1);
		for (int i = 0; i < seg.length; i++) {
			seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), "UTF-8");
		}
		String first = seg[0].toLowerCase();
		if (first.equals("img") || first.equals("download")) {
			r.key = first;
			r.p.put("name", String.join("/", Arrays.copyOfRange(seg, 1, seg.length)));
		} else {
			int n = Math.min(3, seg.length);
			r.key = String.join("/", Arrays.copyOf(seg, n)).replaceAll("\\.(json|html)$", "").toLowerCase();
			List<String> rest = Arrays.asList(Arrays.copyOfRange(seg, n, seg.length));
			for (int i = 0; i + 1 < rest.size(); i += 2) {
				r.p.put(rest.get(i), rest.get(i + 1).replaceAll("\\.(json|html)$", ""));
			}
		}
		String pathAuth = r.p.get("authid");
		if (pathAuth != null) {
			r.authids.add(pathAuth);
		}
		Map<String, String> query = form(ex.getRequestURI().getRawQuery());
		r.p.putAll(query);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		Map<String, String> form = form(body.toString("UTF-8"));
		r.p.putAll(form);
		for (String a : new String[] {query.get("authid"), form.get("authid")}) {
			if (a != null) {
				r.authids.add(a.trim());
			}
		}
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("(?:^|;)\\s*authid=([^;]*)").matcher(cookie == null ? "" : cookie);
		if (m.find()) {
			r.authids.add(m.group(1).trim());
		}
		return r;
	}

	private static Map<String, String> form(String s) throws Exception {
		Map<String, String> m = new HashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}
}
