/*
 * Covers the me tab, another user's page and the follow and fan lists. Each test stores a seeded
 * login in preferences, opens a screen, waits for its server data, and then checks labels, icons
 * and the Intents that taps start. Lists are read through rows(), which unwraps the ListView's
 * adapter. Some checks hold the server's db lock to stall replies, or break a route, to show that
 * early taps and failed loads leave the screen usable.
 */
package com.selnetro.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.selnetro.activity.ChatActivity;
import com.selnetro.activity.ImageInfoActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.MyActActivity;
import com.selnetro.activity.MyCountActivity;
import com.selnetro.activity.MyDHActivity;
import com.selnetro.activity.MyMaoPaoActivity;
import com.selnetro.activity.MyMessageActivity;
import com.selnetro.activity.OtherInfo;
import com.selnetro.activity.R;

/** The "me" tab, another user's page, follows and fans. */
public class PeopleTest extends AccountCase {

	static BaseAdapter rows(android.app.Activity a, int id) {
		ListView l = (ListView) a.findViewById(id);
		// Returns null until the screen has set an adapter, and tests use this as the sign that
		// the list loaded. The cast expects a HeaderViewListAdapter wrapping the screen's
		// BaseAdapter, so getCount counts only that adapter's rows.
		return l.getAdapter() == null ? null : (BaseAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void meTabShowsProfileAndOpensRows() throws Exception {
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		tap(main, R.id.t5);
		View me = (View) main.findViewById(R.id.maopLin).getParent();
		// The tab is opened before any login, so the nickname is empty and the red dot is hidden.
		assertEquals("", text(me, R.id.nickname));
		assertEquals(View.GONE, me.findViewById(R.id.red_d).getVisibility());

		login("13800000001");
		// Pausing and resuming is what makes the tab load again with the login that is now stored.
		mc.pause().resume();
		waitFor(() -> text(me, R.id.nickname).equals("小明"));
		assertEquals("关注(1)", text(me, R.id.guanzhu));
		assertEquals("粉丝(1)", text(me, R.id.fensi));
		assertEquals(View.VISIBLE, me.findViewById(R.id.red_d).getVisibility());
		// Icons are compared by the drawable resource they were created from.
		assertEquals(R.drawable.nan_my, drawable(me, R.id.gender));
		assertEquals(R.drawable.level3, drawable(me, R.id.level));
		assertEquals(R.drawable.authentication, drawable(me, R.id.authentication));

		// ids and screens are parallel arrays; the first two rows open the same screen and differ
		// only by the isListOrFuns extra, 0 for follows and 1 for fans.
		int[] ids = { R.id.guanzhuLin, R.id.fensiLin, R.id.messageLin, R.id.duihuanLin, R.id.eventLin, R.id.maopLin };
		Class<?>[] screens = { MyCountActivity.class, MyCountActivity.class, MyMessageActivity.class, MyDHActivity.class,
				MyActActivity.class, MyMaoPaoActivity.class };
		for (int i = 0; i < ids.length; i++) {
			me.findViewById(ids[i]).performClick();
			Intent it = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[i].getName(), it.getComponent().getClassName());
			if (i < 2) assertEquals(String.valueOf(i), it.getStringExtra("isListOrFuns"));
		}
	}

	@Test
	public void otherUserPageFollowMessageAndMore() throws Exception {
		login("13800000003");
		OtherInfo a = open(OtherInfo.class, new Intent().putExtra("nick_name", "小明"));
		waitFor(() -> text(a, R.id.nickname).equals("小明") && rows(a, R.id.mplist) != null);
		// The logged-in user already follows the shown one, so the page shows the followed label
		// and one fan; five posts load first and the more button adds a sixth.
		assertEquals("已关注", text(a, R.id.guanzhu));
		assertEquals("粉丝(1)", text(a, R.id.showF));
		assertEquals("北京大学", text(a, R.id.school));
		assertEquals(5, rows(a, R.id.mplist).getCount());
		tap(a, R.id.more_id);
		waitFor(() -> rows(a, R.id.mplist).getCount() == 6);

		// The follow row toggles: this tap unfollows, which lowers the fan count and removes the
		// server's follow row, and the second tap below follows again.
		tap(a, R.id.guanzhuLin);
		waitFor(() -> text(a, R.id.showF).equals("粉丝(0)"));
		assertEquals("未关注", text(a, R.id.guanzhu));
		assertEquals(0, server.count("follows", "user_id", "3"));

		tap(a, R.id.sixinLin);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		// The chat Intent carries the shown user's nickname and avatar address.
		assertEquals("小明", chat.getStringExtra("nickname"));
		assertEquals("http://m.campus.example/img/avatar1.png", chat.getStringExtra("from"));
		tap(a, R.id.guanzhuLin);
		waitFor(() -> text(a, R.id.showF).equals("粉丝(1)"));

		tap(a, R.id.cover);
		// The cover opens the image viewer with the same avatar address.
		assertEquals("http://m.campus.example/img/avatar1.png", next(a, ImageInfoActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void otherUserPageEarlyTapsAndFailures() throws Exception {
		login("13800000003");
		synchronized (server.db) {
			// The server threads read the same db, so the nickname is changed under its lock.
			server.user("13800000001").put("nick_name", "小明+1");
		}
		// 私信 tapped before the profile has come
		OtherInfo a;
		synchronized (server.db) {
			a = open(OtherInfo.class, new Intent().putExtra("nick_name", "小明+1"));
			// With replies held, the chat tap comes before the profile has loaded, yet the Intent
			// must still carry the nickname the page was opened with.
			tap(a, R.id.sixinLin);
		}
		assertEquals("小明+1", shadowOf(a).getNextStartedActivity().getStringExtra("nickname"));
		waitFor(() -> text(a, R.id.nickname).equals("小明+1") && rows(a, R.id.mplist) != null);

		// a failed "more" loads the same page on the next tap
		server.breakRoute("blog/center/other", null);
		// With the route failing outright, the more tap only toasts; after mendRoute, the count
		// reaching exactly six shows that the failure did not skip a page.
		tap(a, R.id.more_id);
		waitFor(() -> "网络错误".equals(toast()));
		server.mendRoute("blog/center/other");
		tap(a, R.id.more_id);
		waitFor(() -> rows(a, R.id.mplist).getCount() == 6);

		// a profile reply that is not JSON ends like a failed request
		ShadowToast.reset();
		// The toast was reset first, so this wait cannot match the earlier error toast; a new page
		// is opened with a profile reply that is not JSON.
		server.breakRoute("account/center/other", "oops");
		open(OtherInfo.class, new Intent().putExtra("nick_name", "小明+1"));
		waitFor(() -> "网络错误".equals(toast()) && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void followsAndFansOpenTheirPages() throws Exception {
		// The logged-in user has one follow and one fan, and each list's single row must open that
		// user's page.
		login("13800000001");
		String[] who = { "小红", "阿强" };
		for (int i = 0; i < 2; i++) {
			MyCountActivity a = open(MyCountActivity.class, new Intent().putExtra("isListOrFuns", String.valueOf(i)));
			assertEquals(i == 0 ? "我的关注" : "我的粉丝", text(a, R.id.title));
			waitFor(() -> rows(a, R.id.list) != null);
			assertEquals(1, rows(a, R.id.list).getCount());
			// The row is built straight from the adapter with getView, so the click that is tested
			// is the one the adapter sets on the row.
			View row = rows(a, R.id.list).getView(0, null, (ListView) a.findViewById(R.id.list));
			assertEquals(who[i], text(row, R.id.nickname));
			row.performClick();
			assertEquals(who[i], next(a, OtherInfo.class).getIntent().getStringExtra("nick_name"));
		}
	}
}
