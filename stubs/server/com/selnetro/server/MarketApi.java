// Stands in for the app's web API (a local test replacement, not the real service).
// Market (beans shop, exchange page), home banner, version, check-in and lucky-draw pages, images.
package com.selnetro.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class MarketApi extends CommunityApi {
	static final String DONE = "http://m.campus.example/market/deal/done?r=campus_app://";

	MarketApi() throws Exception {
	}

	JSONArray goodsPage(List<JSONObject> l, int page) throws Exception {
		JSONArray a = page(l, page);
		for (int i = 0; i < a.length(); i++) {
			a.put(i, goods(a.getJSONObject(i)));
		}
		return a;
	}

	// the four newest goods
	Reply homeGoods(Req r) throws Exception {
		List<JSONObject> l = all("goods");
		l.sort(byNum("item_id").reversed());
		return ok(goodsPage(l.subList(0, Math.min(4, l.size())), 1));
	}

	Reply ads(Req r, String table) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : all(table)) {
			a.put(pick(o, "ad_url", "ad_pic_url"));
		}
		return a.length() == 0 ? err("102", "暂无广告") : ok(a);
	}

	Reply catalogs(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject c : all("catalogs")) {
			a.put(pick(c, "catalog_id", "catalog_name", "catalog_pic_url"));
		}
		return ok(a);
	}

	// order_by price|level_limit|item_id|stock, "__desc" for descending; default newest first
	Reply filter(Req r) throws Exception {
		String c = r.get("catalog_id");
		List<JSONObject> l = c.isEmpty() ? all("goods") : where("goods", "catalog_id", c);
		String order = r.get("order_by").isEmpty() ? "item_id__desc" : r.get("order_by");
		String field = order.replace("__desc", "");
		if (!field.matches("price|level_limit|item_id|stock")) {
			return err("102", "未知的排序方式");
		}
		Comparator<JSONObject> cmp = byNum(field).thenComparing(byNum("item_id"));
		l.sort(order.endsWith("__desc") ? cmp.reversed() : cmp);
		return ok(goodsPage(l, r.page()));
	}

	// name or catalog contains the text
	Reply search(Req r) throws Exception {
		String q = r.get("val");
		List<JSONObject> l = where("goods", g -> g.optString("goods_name").contains(q)
				|| find("catalogs", "catalog_id", g.optString("catalog_id")).optString("catalog_name").contains(q));
		l.sort(byNum("item_id").reversed());
		return ok(goodsPage(l, r.page()));
	}

	JSONObject collected(String itemId, String userId) {
		return first("goods_watches", w -> w.optString("item_id").equals(itemId) && w.optString("user_id").equals(userId));
	}

	Reply item(Req r) throws Exception {
		JSONObject g = find("goods", "item_id", r.get("item_id"));
		if (g == null) {
			return err("102", "商品不存在");
		}
		JSONObject o = goods(g);
		for (String k : new String[] {"expired_time", "quota", "trade", "supplier_comment"}) {
			o.put(k, g.optString(k));
		}
		JSONObject w = collected(g.optString("item_id"), r.uid());
		return ok(o.put("presentation", g.getJSONArray("presentation")).put("goods_id", g.optString("item_id"))
				.put("deal_url", "/market/deal/page/1.html").put("watch_id", w == null ? "0" : w.optString("watch_id"))
				.put("user_money", r.user == null ? "0" : r.user.optString("beans")));
	}

	// refuses too low a level or too few beans; else the deal page path (the page checks again and does the exchange)
	Reply deal(Req r) throws Exception {
		JSONObject g = find("goods", "item_id", r.get("item_id"));
		if (g == null) {
			return err("102", "商品不存在");
		} else if (num(r.user, "level") < num(g, "level_limit")) {
			return err("103", "您的等级不够");
		} else if (num(r.user, "beans") < num(g, "price")) {
			return err("104", "您的微豆不足");
		}
		return ok("/market/deal/page/1.html?t=" + System.currentTimeMillis());
	}

	// loading it with the authid cookie does the exchange, then navigates to campus_app://success|error|expired
	Reply dealPage(Req r) throws Exception {
		JSONObject g = find("goods", "item_id", r.get("item_id"));
		String error = null;
		long t = r.get("t").matches("\\d+") ? Long.parseLong(r.get("t")) : System.currentTimeMillis();
		if (System.currentTimeMillis() - t > 600000L) {
			return navigate("页面已过期", DONE + "expired");
		} else if (r.user == null) {
			error = "请先登录";
		} else if (g == null) {
			error = "商品不存在";
		} else if (num(g, "stock") <= 0) {
			error = "库存不足";
		} else if (num(r.user, "level") < num(g, "level_limit")) {
			error = "您的等级不够";
		} else if (num(r.user, "beans") < num(g, "price")) {
			error = "您的微豆不足";
		}
		if (error != null) {
			return navigate(error, DONE + "error&msg=" + URLEncoder.encode(error, "UTF-8"));
		}
		r.user.put("beans", String.valueOf(num(r.user, "beans") - num(g, "price")));
		g.put("stock", String.valueOf(num(g, "stock") - 1)).put("trade", String.valueOf(num(g, "trade") + 1));
		insert("exchanges", "exchange_id", new JSONObject().put("item_id", g.optString("item_id")).put("user_id", r.uid())
				.put("price", g.optString("price")).put("status", "已兑换").put("create_time", now()));
		return navigate("兑换成功", DONE + "success");
	}

	/** target is URL-safe (the message in it is URL-encoded), so it can go into the script as it is. */
	static Reply navigate(String message, String target) {
		String u = esc(target);
		return html(message, "<meta http-equiv=\"refresh\" content=\"0;url=" + u + "\"><p>" + esc(message) + "</p><a id=\"next\" href=\""
				+ u + "\">继续</a><script>location.href=\"" + target + "\";</script>");
	}

	Reply dealDone(Req r) {
		String m = r.get("r").endsWith("success") ? "兑换成功" : r.get("msg").isEmpty() ? "兑换失败" : r.get("msg");
		return html(m, "<p>" + esc(m) + "</p>");
	}

	// the collection id (the existing one if already collected)
	Reply collect(Req r) throws Exception {
		if (find("goods", "item_id", r.get("item_id")) == null) {
			return err("102", "商品不存在");
		}
		JSONObject w = collected(r.get("item_id"), r.uid());
		if (w == null) {
			w = insert("goods_watches", "watch_id", new JSONObject().put("item_id", r.get("item_id")).put("user_id", r.uid())
					.put("create_time", now()));
		}
		return ok(w.optString("watch_id"));
	}

	Reply uncollect(Req r) throws Exception {
		JSONObject w = collected(r.get("item_id"), r.uid());
		if (w == null) {
			return err("102", "您还没有收藏该商品");
		}
		delete("goods_watches", o -> o == w);
		return ok("操作成功");
	}

	Reply money(Req r) throws Exception {
		return ok(r.user.optString("beans"));
	}

	// table exchanges (with the readable status) or goods_watches: goods rows with the record's create_time
	Reply myGoods(Req r, String table) throws Exception {
		List<JSONObject> l = where(table, "user_id", r.uid());
		l.sort(byNum(table.equals("exchanges") ? "exchange_id" : "watch_id").reversed());
		JSONArray a = page(l, r.page());
		for (int i = 0; i < a.length(); i++) {
			JSONObject rec = a.getJSONObject(i);
			JSONObject o = goods(find("goods", "item_id", rec.optString("item_id"))).put("create_time", rec.optString("create_time"));
			a.put(i, rec.has("status") ? o.put("status", rec.optString("status")) : o);
		}
		return ok(a);
	}

	Reply version(Req r) throws Exception {
		return ok(pick(db.getJSONObject("version"), "main_version", "sub_version", "test", "update_comment", "download_url"));
	}

	// check-in page: once a day, +5 beans
	Reply signPage(Req r) throws Exception {
		if (r.user == null) {
			return html("请先登录", "<p>请先登录</p>");
		}
		String today = now().substring(0, 10);
		boolean done = first("checkins", c -> c.optString("user_id").equals(r.uid()) && c.optString("date").equals(today)) != null;
		if (!done) {
			db.getJSONArray("checkins").put(new JSONObject().put("user_id", r.uid()).put("date", today));
			r.user.put("beans", String.valueOf(num(r.user, "beans") + 5));
		}
		String m = done ? "今天已经签到过了" : "签到成功，获得5微豆";
		return html("每日签到", "<h1>每日签到</h1><p id=\"result\">" + m + "</p><p>累计签到 " + where("checkins", "user_id", r.uid()).size()
				+ " 天，当前微豆 " + r.user.optString("beans") + "</p>");
	}

	// lucky-draw page: one draw a day, wins 10 beans
	Reply drawPage(Req r) throws Exception {
		if (r.user == null) {
			return html("请先登录", "<p>请先登录</p>");
		}
		String today = now().substring(0, 10);
		boolean done = first("draws", d -> d.optString("user_id").equals(r.uid()) && d.optString("create_time").startsWith(today)) != null;
		if (!done) {
			insert("draws", "draw_id", new JSONObject().put("user_id", r.uid()).put("prize", "10微豆").put("create_time", now()));
			r.user.put("beans", String.valueOf(num(r.user, "beans") + 10));
		}
		String m = done ? "今天已经抽过奖了" : "恭喜您获得10微豆";
		return html("幸运抽奖", "<h1>幸运抽奖</h1><p id=\"result\">" + m + "</p><p>当前微豆 " + r.user.optString("beans") + "</p>");
	}

	// any /img/NAME (an "@..." suffix is ignored): a small PNG whose colour comes from the name
	Reply image(Req r) throws Exception {
		String name = r.get("name").replaceAll("@.*", "");
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(name.hashCode() & 0xFFFFFF);
		for (int i = 0; i < 256; i++) {
			img.setRGB(i % 16, i / 16, c.getRGB());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Reply("image/png", out.toByteArray());
	}

	// the download_url of the version: a placeholder package of version main.sub
	Reply download(Req r) throws Exception {
		JSONObject v = db.getJSONObject("version");
		byte[] b = new byte[8192];
		byte[] tag = ("placeholder apk " + v.optString("main_version") + "." + v.optString("sub_version")).getBytes("UTF-8");
		System.arraycopy(tag, 0, b, 0, tag.length);
		return new Reply("application/vnd.android.package-archive", b);
	}
}
