// Stands in for the app's web API (a local test replacement, not the real service).
// Accounts: login, registration, password, profile, schools, follows and private messages.
package com.selnetro.server;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class AccountApi extends Store {
	static final SecureRandom RANDOM = new SecureRandom();
	private final PrivateKey key;

	AccountApi() throws Exception {
		String pem = resource("rsa_private_key.pem").replaceAll("-----[A-Z ]+-----|\\s", "");
		key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
	}

	/** The JSON inside a token: Base64 of RSA/ECB/PKCS1Padding ciphertext; null if it does not decrypt. */
	JSONObject token(Req r) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			byte[] data = Base64.getMimeDecoder().decode(r.get("token").replace(' ', '+'));
			return new JSONObject(new String(c.doFinal(data), "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	String newAuthid(String userId) throws Exception {
		String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
		}
		db.getJSONArray("sessions").put(new JSONObject().put("authid", sb.toString()).put("user_id", userId));
		return sb.toString();
	}

	String sendCode(String mobile) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[server] verify code for " + mobile + ": " + code);
		return code;
	}

	static boolean isMobile(String m) {
		return m.matches("1[3-9]\\d{9}");
	}

	Reply login(Req r) throws Exception {
		JSONObject t = token(r);
		if (t == null) {
			return err("101", "登录信息无效，请重试");
		}
		String name = t.optString("user"), pw = t.optString("pw");
		JSONObject u = first("users", o -> (o.optString("mobile").equals(name) || o.optString("nick_name").equals(name))
				&& o.optString("password").equals(pw));
		if (u == null) {
			return err("102", "用户名或密码错误");
		}
		return ok(new JSONObject().put("authid", newAuthid(u.optString("user_id"))).put("userid", u.optString("user_id")));
	}

	Reply myInfo(Req r) throws Exception {
		JSONObject o = pick(r.user, "user_id", "user_name", "sex", "nick_name", "avatar_url", "user_email", "horoscope",
				"department_name", "class_name");
		o.put("school_name", schoolName(r.user));
		String b = r.user.isNull("birthday") ? "" : r.user.optString("birthday");
		o.put("birthday", b.length() >= 10 ? b : JSONObject.NULL);
		return ok(o);
	}

	Reply registerCode(Req r) throws Exception {
		String m = r.get("login_mobile");
		if (!isMobile(m)) {
			return err("102", "手机号格式不正确");
		}
		if (find("users", "mobile", m) != null) {
			return err("103", "该手机号已注册");
		}
		sendCode(m);
		return ok("验证码已发送");
	}

	Reply register(Req r) throws Exception {
		JSONObject t = token(r);
		if (t == null) {
			return err("101", "注册信息无效，请重试");
		}
		String m = t.optString("login_mobile"), pw = t.optString("password");
		if (!t.optString("verify_code").equals(codes.get(m))) {
			return err("102", "验证码错误");
		}
		if (find("users", "mobile", m) != null) {
			return err("103", "该手机号已注册");
		}
		if (pw.length() < 6) {
			return err("104", "密码至少6位");
		}
		if (find("schools", "school_id", t.optString("school_id")) == null) {
			return err("105", "请选择学校");
		}
		codes.remove(m);
		String nick = "用户" + m.substring(m.length() - 4);
		for (int i = 2; userByNick(nick) != null; i++) {
			nick = "用户" + m.substring(m.length() - 4) + "_" + i;
		}
		JSONObject u = new JSONObject().put("mobile", m).put("password", pw).put("nick_name", nick).put("user_name", "")
				.put("sex", "男").put("avatar_url", "http://m.campus.example/img/avatar0.png")
				.put("back_ground_pic", "http://m.campus.example/img/bg0.png").put("certification", "0")
				.put("school_id", t.optString("school_id")).put("user_email", "").put("horoscope", "")
				.put("birthday", JSONObject.NULL).put("department_name", "").put("class_name", "").put("level", "1")
				.put("beans", "0");
		insert("users", "user_id", u);
		return ok("注册成功");
	}

	// one field at a time
	Reply editSelf(Req r) throws Exception {
		for (String f : new String[] {"nick_name", "user_name", "user_email", "sex", "birthday", "horoscope",
				"department_name", "class_name"}) {
			if (!r.p.containsKey(f)) {
				continue;
			}
			String v = r.get(f);
			if (v.isEmpty()) {
				return err("102", "内容不能为空");
			}
			if (f.equals("nick_name")) {
				if (v.contains(" ")) {
					return err("103", "昵称不能包含空格");
				}
				JSONObject other = userByNick(v);
				if (other != null && other != r.user) {
					return err("104", "该昵称已被使用");
				}
			} else if (f.equals("user_email") && !v.contains("@")) {
				return err("105", "邮箱格式不正确");
			} else if (f.equals("sex") && !v.equals("男") && !v.equals("女")) {
				return err("106", "性别只能是男或女");
			} else if (f.equals("birthday")) {
				String[] d = v.split("-");
				try {
					v = String.format("%04d-%02d-%02d", Integer.parseInt(d[0]), Integer.parseInt(d[1]),
							Integer.parseInt(d[2]));
				} catch (RuntimeException e) {
					return err("107", "日期格式不正确");
				}
			}
			r.user.put(f, v);
			return ok("修改成功");
		}
		return err("102", "没有要修改的内容");
	}

	// the authid is the path's last segment without its trailing "1" (or the cookie)
	Reply checkAuthid(Req r) throws Exception {
		return r.user == null ? err("401", "登录已失效，请重新登录") : ok("ok");
	}

	Reply changePw(Req r) throws Exception {
		if (!r.get("oldpw").equals(r.user.optString("password"))) {
			return err("102", "原密码错误");
		}
		if (r.get("newpw").length() < 6) {
			return err("103", "新密码至少6位");
		}
		r.user.put("password", r.get("newpw"));
		delete("sessions", s -> s.optString("user_id").equals(r.uid()));
		return ok("修改成功");
	}

	Reply mySummary(Req r) throws Exception {
		return ok(profile(r.user, null));
	}

	// matches the name, its pinyin or initials
	Reply schools(Req r) throws Exception {
		String q = r.get("pinyin").toLowerCase();
		JSONArray a = new JSONArray();
		for (JSONObject s : all("schools")) {
			if (s.optString("school_name").contains(q) || s.optString("pinyin").contains(q)
					|| s.optString("initials").contains(q)) {
				a.put(pick(s, "school_id", "logo_url", "school_name"));
			}
		}
		return ok(a);
	}

	Reply other(Req r) throws Exception {
		JSONObject u = userByNick(r.get("nick_name"));
		return u == null ? err("102", "用户不存在") : ok(profile(u, r.user));
	}

	// follow or unfollow
	Reply watch(Req r) throws Exception {
		JSONObject u = userByNick(r.get("nick_name"));
		if (u == null) {
			return err("102", "用户不存在");
		}
		String target = u.optString("user_id");
		if (target.equals(r.uid())) {
			return err("103", "不能关注自己");
		}
		JSONObject f = first("follows", o -> o.optString("user_id").equals(r.uid()) && o.optString("target_id").equals(target));
		if (f != null) {
			delete("follows", o -> o == f);
			return ok("已取消关注");
		}
		insert("follows", "watch_id", new JSONObject().put("user_id", r.uid()).put("target_id", target).put("enable", "1")
				.put("create_time", now()));
		return ok("关注成功");
	}

	// follows or fans: the other person's details in each row
	Reply follows(Req r, boolean fans) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject f : where("follows", fans ? "target_id" : "user_id", r.uid())) {
			JSONObject u = userById(f.optString(fans ? "user_id" : "target_id"));
			JSONObject o = pick(f, "watch_id", "user_id", "target_id", "enable", "create_time");
			o.put("school_name", schoolName(u));
			a.put(withAuthor(o, u.optString("user_id")).put("certification", u.optString("certification")));
		}
		return ok(a);
	}

	// one row per partner, newest conversation first
	Reply conversations(Req r) throws Exception {
		List<JSONObject> mine = where("messages", m -> m.optString("from_id").equals(r.uid()) || m.optString("to_id").equals(r.uid()));
		mine.sort(byNum("message_id").reversed());
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		for (JSONObject m : mine) {
			String other = m.optString("from_id").equals(r.uid()) ? m.optString("to_id") : m.optString("from_id");
			JSONObject row = rows.get(other);
			if (row == null) {
				JSONObject u = userById(other);
				row = pick(u, "user_id", "nick_name", "avatar_url")
						.put("last_message", pick(m, "message_id", "message_body", "create_time")).put("unread", 0);
				rows.put(other, row);
			}
			if (m.optString("from_id").equals(other) && m.optString("delivered").equals("0")) {
				row.put("unread", row.getInt("unread") + 1);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject row : rows.values()) {
			a.put(row.put("unread", row.optString("unread")));
		}
		return ok(a);
	}

	// the partner's undelivered messages to me, newest first; they become delivered
	Reply newMessages(Req r) throws Exception {
		JSONObject p = userByNick(r.get("nick_name"));
		if (p == null) {
			return ok(new JSONArray());
		}
		List<JSONObject> l = where("messages", m -> m.optString("from_id").equals(p.optString("user_id"))
				&& m.optString("to_id").equals(r.uid()) && m.optString("delivered").equals("0"));
		l.sort(byNum("message_id").reversed());
		JSONArray a = new JSONArray();
		for (JSONObject m : l) {
			m.put("delivered", "1");
			a.put(pick(m, "message_id", "message_body", "create_time").put("nick_name", p.optString("nick_name"))
					.put("message_url", ""));
		}
		return ok(a);
	}

	Reply send(Req r) throws Exception {
		JSONObject p = userByNick(r.get("nick_name"));
		if (p == null) {
			return err("102", "用户不存在");
		}
		if (r.get("message_body").isEmpty()) {
			return err("103", "消息不能为空");
		}
		insert("messages", "message_id", new JSONObject().put("from_id", r.uid()).put("to_id", p.optString("user_id"))
				.put("message_body", r.get("message_body")).put("create_time", now()).put("delivered", "0"));
		return ok("发送成功");
	}

	// password reset: code, then token {"login_mobile","password","verify_code"}
	Reply resetCode(Req r) throws Exception {
		if (find("users", "mobile", r.get("login_mobile")) == null) {
			return err("302", "该手机号未注册");
		}
		sendCode(r.get("login_mobile"));
		return ok("验证码已发送");
	}

	Reply reset(Req r) throws Exception {
		JSONObject t = token(r);
		if (t == null) {
			return err("101", "信息无效，请重试");
		}
		String m = t.optString("login_mobile");
		JSONObject u = find("users", "mobile", m);
		if (u == null) {
			return err("302", "该手机号未注册");
		}
		if (!t.optString("verify_code").equals(codes.get(m))) {
			return err("102", "验证码错误");
		}
		if (t.optString("password").length() < 6) {
			return err("103", "密码至少6位");
		}
		codes.remove(m);
		u.put("password", t.optString("password"));
		delete("sessions", s -> s.optString("user_id").equals(u.optString("user_id")));
		return ok("密码重置成功");
	}
}
