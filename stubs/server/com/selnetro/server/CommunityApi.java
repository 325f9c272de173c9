// Stands in for the app's web API (a local test replacement, not the real service).
// Community: bubbles (blogs, topics, replies, likes), tip-offs and events.
package com.selnetro.server;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class CommunityApi extends AccountApi {

	CommunityApi() throws Exception {
	}

	// the newest 10 bubbles, no paging
	Reply homeBlogs(Req r) throws Exception {
		List<JSONObject> l = all("blogs");
		l.sort(byNum("blog_id").reversed());
		JSONArray a = new JSONArray();
		for (JSONObject b : l.subList(0, Math.min(10, l.size()))) {
			a.put(blog(b));
		}
		return ok(a);
	}

	Reply tags(Req r) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject t : all("tags")) {
			a.put(pick(t, "tag_id", "tag_name", "tag_pic_url"));
		}
		return ok(a);
	}

	Reply topic(Req r) throws Exception {
		return ok(blogs(where("blogs", "tag_id", r.get("tag_id")), r.page()));
	}

	// the bubble, whether I liked it, and the first page of replies
	Reply blogDetail(Req r) throws Exception {
		JSONObject b = find("blogs", "blog_id", r.get("blog_id"));
		if (b == null) {
			return err("102", "该冒泡不存在");
		}
		JSONObject f = first("blog_favors", o -> o.optString("blog_id").equals(r.get("blog_id")) && o.optString("user_id").equals(r.uid()));
		return ok(blog(b).put("favored", f == null ? "0" : f.optString("favor_id")).put("reply_list", replies(r.get("blog_id"), 1)));
	}

	Reply moreReplies(Req r) throws Exception {
		return ok(replies(r.get("blog_id"), r.page()));
	}

	// once per user
	Reply likeBlog(Req r) throws Exception {
		if (find("blogs", "blog_id", r.get("blog_id")) == null) {
			return err("102", "该冒泡不存在");
		}
		if (first("blog_favors", o -> o.optString("blog_id").equals(r.get("blog_id")) && o.optString("user_id").equals(r.uid())) != null) {
			return err("102", "您已经赞过了");
		}
		insert("blog_favors", "favor_id", new JSONObject().put("blog_id", r.get("blog_id")).put("user_id", r.uid()));
		return ok("操作成功");
	}

	Reply myBlogs(Req r) throws Exception {
		return ok(blogs(where("blogs", "user_id", r.uid()), r.page()));
	}

	Reply otherBlogs(Req r) throws Exception {
		JSONObject u = userByNick(r.get("nick_name"));
		return u == null ? err("102", "用户不存在") : ok(blogs(where("blogs", "user_id", u.optString("user_id")), r.page()));
	}

	Reply newBlog(Req r) throws Exception {
		if (!r.get("tag_id").isEmpty() && find("tags", "tag_id", r.get("tag_id")) == null) {
			return err("102", "请选择话题");
		}
		if (r.get("blog_body").isEmpty()) {
			return err("103", "内容不能为空");
		}
		insert("blogs", "blog_id", new JSONObject().put("user_id", r.uid()).put("tag_id", r.get("tag_id")).put("media_list", "")
				.put("blog_body", r.get("blog_body")).put("create_time", now()));
		return ok("发布成功");
	}

	// a reply, or a reply to a reply (the client puts "回复nick:" before the text)
	Reply reply(Req r) throws Exception {
		if (find("blogs", "blog_id", r.get("blog_id")) == null) {
			return err("102", "该冒泡不存在");
		}
		if (r.get("reply_body").isEmpty()) {
			return err("103", "回复内容不能为空");
		}
		insert("replies", "reply_id", new JSONObject().put("user_id", r.uid()).put("blog_id", r.get("blog_id"))
				.put("to_user_id", r.get("user_id")).put("media_url", "").put("reply_body", r.get("reply_body"))
				.put("create_time", now()));
		return ok("回复成功");
	}

	// /blog/tipoff (blog_id or reply_id) and /events/tipoff (post_id or event_id); login not required
	Reply tipoff(Req r) throws Exception {
		String kind = r.key.startsWith("events") ? "events" : "blog";
		for (String[] f : new String[][] {{"blog_id", "blogs"}, {"reply_id", "replies"}, {"post_id", "posts"}, {"event_id", "events"}}) {
			if (r.get(f[0]).isEmpty()) {
				continue;
			}
			if (find(f[1], f[0], r.get(f[0])) == null) {
				return err("102", "举报的内容不存在");
			}
			if (r.get("comment").isEmpty()) {
				return err("103", "请选择举报原因");
			}
			insert("tipoffs", "tipoff_id", new JSONObject().put("user_id", r.uid()).put("kind", kind).put("field", f[0])
					.put("target_id", r.get(f[0])).put("comment", r.get("comment")).put("create_time", now()));
			return ok("举报成功");
		}
		return err("102", "举报的内容不存在");
	}

	// ---- events ----

	List<JSONObject> eventsByBegin() {
		List<JSONObject> l = all("events");
		l.sort(by("event_begin_time").reversed());
		return l;
	}

	List<JSONObject> joinedEvents(String userId) {
		List<JSONObject> l = where("events", e -> first("event_joins", j -> j.optString("event_id").equals(e.optString("event_id"))
				&& j.optString("user_id").equals(userId)) != null);
		l.sort(by("event_begin_time").reversed());
		return l;
	}

	int joinCount(String eventId) {
		return where("event_joins", "event_id", eventId).size();
	}

	Reply eventList(Req r) throws Exception {
		return ok(events(eventsByBegin(), r.page()));
	}

	// renqi = by sign-ups; dengji = events my level allows, highest limit first; jinxing = ongoing; baoming = not begun
	Reply eventFilter(Req r) throws Exception {
		List<JSONObject> l = eventsByBegin();
		String now = now();
		switch (r.get("filter").toLowerCase()) {
		case "renqi":
			l.sort(Comparator.comparingInt((JSONObject e) -> joinCount(e.optString("event_id"))).reversed());
			break;
		case "dengji":
			int level = r.user == null ? Integer.MAX_VALUE : num(r.user, "level");
			l.removeIf(e -> num(e, "member_level_limit") > level);
			l.sort(byNum("member_level_limit").reversed());
			break;
		case "jinxing":
			l.removeIf(e -> e.optString("event_begin_time").compareTo(now) > 0 || e.optString("event_end_time").compareTo(now) <= 0);
			break;
		case "baoming":
			l.removeIf(e -> e.optString("event_begin_time").compareTo(now) <= 0);
			break;
		default:
			return err("102", "未知的筛选条件");
		}
		return ok(events(l, r.page()));
	}

	// my sign-ups whose event has begun
	Reply joinedList(Req r) throws Exception {
		List<JSONObject> l = joinedEvents(r.uid());
		l.removeIf(e -> e.optString("event_begin_time").compareTo(now()) > 0);
		return ok(events(l, r.page()));
	}

	// all my sign-ups
	Reply signUpList(Req r) throws Exception {
		return ok(events(joinedEvents(r.uid()), r.page()));
	}

	// newest first
	Reply comments(Req r) throws Exception {
		if (find("events", "event_id", r.get("event_id")) == null) {
			return err("102", "活动不存在");
		}
		List<JSONObject> l = where("posts", "event_id", r.get("event_id"));
		l.sort(byNum("post_id").reversed());
		JSONArray a = page(l, r.page());
		for (int i = 0; i < a.length(); i++) {
			JSONObject p = a.getJSONObject(i);
			a.put(i, withAuthor(pick(p, "post_id", "event_id", "user_id", "comment", "media_url", "create_time"), p.optString("user_id"))
					.put("favor_count", "0"));
		}
		return ok(a);
	}

	Reply addComment(Req r) throws Exception {
		if (find("events", "event_id", r.get("event_id")) == null) {
			return err("103", "活动不存在");
		}
		if (r.get("comment").isEmpty()) {
			return err("102", "评论内容不能为空");
		}
		insert("posts", "post_id", new JSONObject().put("event_id", r.get("event_id")).put("user_id", r.uid())
				.put("comment", r.get("comment")).put("media_url", "").put("create_time", now()));
		return ok("评论成功");
	}

	String mine(String table, String idKey, String eventId, String userId) {
		JSONObject o = first(table, x -> x.optString("event_id").equals(eventId) && x.optString("user_id").equals(userId));
		return o == null ? "0" : o.optString(idKey);
	}

	Reply eventDetail(Req r) throws Exception {
		JSONObject e = find("events", "event_id", r.get("event_id"));
		if (e == null) {
			return err("102", "活动不存在");
		}
		String id = e.optString("event_id");
		JSONObject o = pick(e, "event_id", "event_title", "event_pic_list", "event_begin_time", "event_end_time",
				"member_number_limit", "member_level_limit", "join_reward", "venues", "event_comment", "tag_name", "type_name",
				"join_modle");
		o.put("favor_id", mine("event_favors", "favor_id", id, r.uid()));
		o.put("collection_id", mine("event_watches", "collection_id", id, r.uid()));
		o.put("join_id", mine("event_joins", "join_id", id, r.uid()));
		o.put("detail_url", "http://m.campus.example/events/detail/page/event_id/" + id + ".html");
		o.put("join_count", String.valueOf(joinCount(id)));
		o.put("school_list", schoolList(e.optString("school_ids")));
		List<JSONObject> joins = where("event_joins", "event_id", id);
		joins.sort(byNum("join_id"));
		JSONArray members = new JSONArray();
		for (JSONObject j : joins) {
			JSONObject u = userById(j.optString("user_id"));
			members.put(pick(u, "nick_name", "avatar_url"));
		}
		return ok(o.put("members", members));
	}

	Reply join(Req r) throws Exception {
		JSONObject e = find("events", "event_id", r.get("event_id"));
		if (e == null) {
			return err("101", "活动不存在");
		}
		if (!mine("event_joins", "join_id", r.get("event_id"), r.uid()).equals("0")) {
			return err("102", "您已经报名了");
		}
		if (started(e)) {
			return err("105", "活动已开始，无法报名");
		}
		if (num(r.user, "level") < num(e, "member_level_limit")) {
			return err("103", "您的等级不够");
		}
		if (joinCount(r.get("event_id")) >= num(e, "member_number_limit")) {
			return err("104", "报名人数已满");
		}
		insert("event_joins", "join_id", new JSONObject().put("event_id", r.get("event_id")).put("user_id", r.uid()).put("create_time", now()));
		return ok("报名成功");
	}

	/** Like or collect toggle: result {idKey: new id, or "0" when removed}. */
	Reply toggle(Req r, String table, String idKey) throws Exception {
		if (find("events", "event_id", r.get("event_id")) == null) {
			return err("102", "活动不存在");
		}
		String id = mine(table, idKey, r.get("event_id"), r.uid());
		if (!id.equals("0")) {
			delete(table, o -> o.optString(idKey).equals(id));
			return ok(new JSONObject().put(idKey, "0"));
		}
		JSONObject o = insert(table, idKey, new JSONObject().put("event_id", r.get("event_id")).put("user_id", r.uid()));
		return ok(new JSONObject().put(idKey, o.optString(idKey)));
	}

	// /events/watch/index: with event_id it toggles the collection, without it lists my collected events
	Reply eventWatch(Req r) throws Exception {
		if (!r.get("event_id").isEmpty()) {
			return toggle(r, "event_watches", "collection_id");
		}
		List<JSONObject> l = where("events", e -> !mine("event_watches", "collection_id", e.optString("event_id"), r.uid()).equals("0"));
		l.sort(by("event_begin_time").reversed());
		return ok(events(l, r.page()));
	}

	// the event's detail_url (WebView page)
	Reply eventPage(Req r) throws Exception {
		JSONObject e = find("events", "event_id", r.get("event_id"));
		if (e == null) {
			return html("活动不存在", "<p>活动不存在</p>");
		}
		return html(e.optString("event_title"), "<h1>" + esc(e.optString("event_title")) + "</h1><p>" + esc(e.optString("venues"))
				+ " " + esc(e.optString("event_begin_time")) + " - " + esc(e.optString("event_end_time")) + "</p><p>"
				+ esc(e.optString("event_comment")) + "</p><p>已报名 " + joinCount(e.optString("event_id")) + " 人</p>");
	}
}
