package com.selnetro.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET and form POST. Each call returns the response body, or the literal "-1" on any failure
 * (callers compare it by reference), never null. When the system property selnetro.server is set
 * (e.g. http://127.0.0.1:8080), it replaces the scheme, host and port of every request URL.
 */
public class HttpUtils {
	/**
	 * Milliseconds: 10 s to connect and 15 s for each read.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 15000;

	/**
	 * GET without a cookie.
	 */
	public static String Connection(String path) {
		return Connection(path, null, null);
	}

	/**
	 * GET with the URL as written; a non-empty authid is also sent as the cookie "authid=...".
	 */
	public static String Connection(String path, String authid, Context context) {
		HttpURLConnection conn = null;
		try {
			conn = open(path, authid);
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static String submitPostData(String strUrlPath,
			Map<String, String> params, String encode) {
		return submitPostData(strUrlPath, params, encode, null, false);
	}

	public static String submitPostData(String strUrlPath,
			Map<String, String> params, String encode, Context context) {
		return submitPostData(strUrlPath, params, encode, context, false);
	}

	/**
	 * Form POST with each value URL-encoded in the given charset. An authid parameter is also sent
	 * as the cookie. The flag does not change the request.
	 */
	public static String submitPostData(String strUrlPath,
			Map<String, String> params, String encode, Context context,
			boolean flag) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			// A null map or a null key or value throws here. The whole call then returns "-1"
			// without connecting.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				body.append(URLEncoder.encode(entry.getKey(), encode)).append("=")
						.append(URLEncoder.encode(entry.getValue(), encode));
			}
			// The body is encoded before the connection opens, so its exact byte length is known
			// for the fixed-length mode below.
			byte[] data = body.toString().getBytes(encode);
			conn = open(strUrlPath, params.get("authid"));
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=" + encode);
			// The declared length must equal the bytes written; the body is then streamed without
			// buffering.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
			return read(conn);
		} catch (Exception e) {
			e.printStackTrace();
			return "-1";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Gives the WebView the user's authid cookie for that URL; logout in ActSettingActivity removes
	 * it.
	 */
	public static void synCookies(Context context, String url, String authid) {
		// Without a context the cookie is still set, but the sync manager is neither created nor
		// synced.
		if (context != null) {
			CookieSyncManager.createInstance(context);
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(url, "authid=" + authid);
		if (context != null) {
			CookieSyncManager.getInstance().sync();
		}
	}

	/**
	 * The URL as written, or, when the setting selnetro.server is set, the same path and query on that server.
	 */
	public static String toServer(String path) throws MalformedURLException {
		String server = System.getProperty("selnetro.server");
		if (server != null && server.length() > 0) {
			// getFile() keeps the path and query, e.g. /x?y=1, so only the scheme, host and port
			// change.
			return server + new URL(path).getFile();
		}
		return path;
	}

	private static HttpURLConnection open(String path, String authid)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(toServer(path)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		// Every request goes to the network, never to a response cache.
		conn.setUseCaches(false);
		if (authid != null && authid.length() > 0) {
			conn.setRequestProperty("Cookie", "authid=" + authid);
		}
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// Any status other than 200, including other 2xx codes, gives "-1" without reading the
		// body.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return "-1";
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		// Always decoded as UTF-8, whatever charset the request used.
		return new String(out.toByteArray(), "UTF-8");
	}
}
