/*
 * Drives MainActivity's home tab under Robolectric against the test server that ServerCase
 * provides, logging in where a test needs a user. It then checks the lists, banners and buttons
 * the tab builds from the server's replies. openHome fills the shared fields m and home, and every
 * helper that reads views needs it to have run first. Taps are made with performClick, and the
 * started screen is read back from the shadow activity's queue of started intents, so each open
 * call takes one intent off that queue. Screens reached this way are then built from that intent
 * to check what they load.
 */
package com.selnetro.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnetro.ServerCase;
import com.selnetro.activity.ActinfoActivity;
import com.selnetro.activity.BeenDuiHuanActivity;
import com.selnetro.activity.FirstLoginActivity;
import com.selnetro.activity.ImageInfoActivity;
import com.selnetro.activity.InfoActivity;
import com.selnetro.activity.LuckyLoginActivity;
import com.selnetro.activity.MPInfoThreeActivity;
import com.selnetro.activity.MPListThreeActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.OtherInfo;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.activity.WelcomeActivity;
import com.selnetro.adapter.ImageAdapter;
import com.selnetro.entity.Blog;
import com.selnetro.entity.IndexBanner;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab (SelnetroFragment) and the screens it opens. */
public class HomePageTest extends ServerCase {
	/**
	 * Set by openHome; open(View, Class) reads the screens started from this activity.
	 */
	private MainActivity m;
	/**
	 * Root view of the pager's first page. It stays null until openHome runs, so every view helper
	 * below needs openHome first.
	 */
	private View home;

	/**
	 * The cast is unchecked, so id must name a ViewGroup somewhere under home.
	 */
	private ViewGroup group(int id) {
		return (ViewGroup) home.findViewById(id);
	}

	/** Starts MainActivity and waits until the home tab shows everything the server sent. */
	private void openHome() throws Exception {
		m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// pages, so position 0 finds the home fragment without going through the adapter.
		home = m.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
		// The replies arrive asynchronously. The counts (4 events, 10 posts, 4 goods, at least one
		// banner) match the server's data, so changing that data means changing these numbers.
		waitFor(() -> group(R.id.act_grid).getChildCount() == 4 && group(android.R.id.list).getChildCount() == 10
				&& group(R.id.regional1).getChildCount() == 4 && group(R.id.viewflow).getChildCount() > 0);
	}

	/**
	 * getChildAt returns null for a row past the end, so a bad row index fails with a
	 * NullPointerException rather than an assertion.
	 */
	private String text(ViewGroup g, int row, int id) {
		return ((TextView) g.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Clicks v and returns the Intent of the screen it opened, checking its class. */
	private Intent open(View v, Class<?> screen) {
		v.performClick();
		return open(m, screen);
	}

	private Intent open(Activity from, Class<?> screen) {
		// getNextStartedActivity removes the intent from the queue, so each click can be checked
		// only once. If nothing was started, i is null and the next line throws a
		// NullPointerException.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return i;
	}

	private View link(String text) {
		ArrayList<View> out = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case; if
		// nothing matches, get(0) throws IndexOutOfBoundsException.
		home.findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return out.get(0);
	}

	/** The banner on screen, or the k-th one after it. */
	private View banner(int k) {
		ViewGroup flow = group(R.id.viewflow);
		for (int i = 0; i < flow.getChildCount(); i++) {
			// The flow lays its banners side by side, so the one in view is the child whose left
			// edge equals the scroll offset. With width W and scrollX = 2W, child 2 is shown and
			// banner(1) returns child 3.
			if (flow.getChildAt(i).getLeft() == flow.getScrollX()) {
				return flow.getChildAt(i + k);
			}
		}
		throw new AssertionError("no banner on screen");
	}

	@Test
	public void homeShowsServerContentAndItsItemsOpen() throws Exception {
		login("13800000001");
		openHome();
		// The three groups are the event grid, the post list and the goods row; rows line up with
		// the server's order.
		ViewGroup acts = group(R.id.act_grid), blogs = group(android.R.id.list), goods = group(R.id.regional1);
		String[] events = { "编程马拉松", "迎新晚会", "志愿者活动", "篮球联赛" }, names = { "台灯", "帆布包", "水杯", "纪念T恤" };
		for (int i = 0; i < 4; i++) {
			assertEquals(events[i], text(acts, i, R.id.title));
			assertEquals(names[i], text(goods, i, R.id.title));
		}
		assertEquals("报名中", text(acts, 0, R.id.state));
		assertEquals("进行中", text(acts, 3, R.id.state));
		assertEquals("出一辆二手自行车", text(blogs, 0, R.id.context));
		assertEquals("阿强", text(blogs, 0, R.id.nickname));
		assertEquals("食堂新开了麻辣烫窗口，味道不错", text(blogs, 9, R.id.context));

		// Each screen receives a different extra: event_id for an event, a serialized Blog under
		// "list" for a post, nick_name for an avatar, and item_id for goods.
		assertEquals("4", open(acts.getChildAt(0), ActinfoActivity.class).getStringExtra("event_id"));
		assertEquals("10", ((Blog) open(blogs.getChildAt(0), MPListThreeActivity.class).getSerializableExtra("list")).getBlog_id());
		assertEquals("阿强", open(blogs.getChildAt(0).findViewById(R.id.head), OtherInfo.class).getStringExtra("nick_name"));
		assertEquals("7", open(goods.getChildAt(0).findViewById(R.id.click), BeenDuiHuanActivity.class).getStringExtra("item_id"));

		String[] more = { "更多活动", "更多微豆", "更多冒泡" };
		// The three links move the pager to pages 1, 2 and 3 in turn, which is checked through i +
		// 1 on MainActivity's static viewPager.
		for (int i = 0; i < 3; i++) {
			link(more[i]).performClick();
			assertEquals(i + 1, MainActivity.viewPager.getCurrentItem());
		}
	}

	@Test
	public void bannersLeadOnAndWebLinkOpensInfoPage() throws Exception {
		login("13800000001");
		openHome();
		// Banners in order after the one in view: an event, a post, a goods item, two that switch
		// the pager (to page 2, then page 1), and a web link.
		assertEquals("2", open(banner(0), ActinfoActivity.class).getStringExtra("event_id"));
		assertEquals("1", open(banner(1), MPInfoThreeActivity.class).getStringExtra("blog_id"));
		assertEquals("6", open(banner(2), BeenDuiHuanActivity.class).getStringExtra("item_id"));
		banner(3).performClick();
		assertEquals(2, MainActivity.viewPager.getCurrentItem());
		banner(4).performClick();
		assertEquals(1, MainActivity.viewPager.getCurrentItem());
		Intent i = open(banner(5), InfoActivity.class);
		String url = "http://m.campus.example/events/detail/page/event_id/1.html";
		assertEquals(url, i.getStringExtra("url"));
		// The banner's intent is handed to a fresh InfoActivity to check that its WebView loads
		// the same url.
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class, i).setup().get();
		assertEquals(url, shadowOf((WebView) info.findViewById(R.id.webShow)).getLastLoadedUrl());
		// With an empty banner list, the adapter reports zero items.
		assertEquals(0, new ImageAdapter(m, new ArrayList<IndexBanner>()).getCount()); // no banners to wrap round
	}

	/** Starts the screen the home button opens and returns the page its WebView loaded with the user's cookie. */
	private String webPage(int button, Class<? extends Activity> screen, String url) throws Exception {
		// button is a view id on the home tab. The click must start screen, which is then built
		// from that intent.
		Intent i = open(home.findViewById(button), screen);
		WebView web = (WebView) Robolectric.buildActivity(screen, i).setup().get().findViewById(R.id.webShow);
		waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		String cookie = CookieManager.getInstance().getCookie(url);
		// The shadow WebView does not fetch anything, so the page is fetched from the test server
		// directly. The host is stripped to leave a path, and the cookie is passed on with its
		// "authid=" prefix removed.
		return server.fetch(url.replace("https://m.selnetro.com", ""), cookie.replace("authid=", ""));
	}

	@Test
	public void checkInAndLuckyDrawRecordForTheUser() throws Exception {
		login("13800000001");
		openHome();
		assertTrue(webPage(R.id.qiandao, FirstLoginActivity.class, "https://m.selnetro.com/Sign/Index/index.html").contains("签到成功"));
		// Each visit leaves its record on the server: one check-in row and one draw row for user
		// 1. The bean balance is then checked against 515, after the draw's 10 beans.
		assertEquals(1, server.rows("checkins", "user_id", "1").length());
		assertTrue(webPage(R.id.choujiang, LuckyLoginActivity.class, "https://m.selnetro.com/LuckyDraw/Index/index.html").contains("恭喜您获得10微豆"));
		assertEquals(1, server.rows("draws", "user_id", "1").length());
		assertEquals(515, server.beans("13800000001"));
	}

	@Test
	public void avatarPictureOpensFullScreen() throws Exception {
		login("13800000001");
		openHome();
		// Tapping the first post's avatar opens OtherInfo for that poster. The expected picture
		// url is read from the server's record for 13800000003.
		OtherInfo other = Robolectric.buildActivity(OtherInfo.class, open(group(android.R.id.list).getChildAt(0).findViewById(R.id.head), OtherInfo.class)).setup().get();
		View cover = other.findViewById(R.id.cover);
		// The cover gets its click listener only once the profile reply is in, so the test waits
		// for the listener before clicking.
		waitFor(() -> cover.hasOnClickListeners());
		cover.performClick();
		Intent i = shadowOf(other).getNextStartedActivity();
		String url = server.user("13800000003").getString("avatar_url");
		assertEquals(url, i.getStringExtra("url"));
		ImageInfoActivity a = Robolectric.buildActivity(ImageInfoActivity.class, i).setup().get();
		ImageView img = (ImageView) a.findViewById(R.id.imgInfo);
		// the picture from the server replaces the placeholder
		waitFor(() -> img.getDrawable() != null && shadowOf(img.getDrawable()).getCreatedFromResId() == -1);
		// The picture screen runs full screen, and tapping the picture finishes it.
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		a.findViewById(R.id.imgInfo).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void networkDownStillStartsAndHomeSaysNetworkError() throws Exception {
		// With the server stopped every request fails, yet the welcome screen still moves on to
		// MainActivity.
		server.stop();
		WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		waitFor(() -> shadowOf(w).peekNextStartedActivity() != null);
		Robolectric.buildActivity(MainActivity.class, open(w, MainActivity.class)).setup();
		waitFor(() -> ShadowToast.shownToastCount() == 3); // banners, bubbles and events each fail
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingBeforeRepliesArriveIsQuiet() throws Exception {
		login("13800000001");
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class);
		// The same steps run for MainActivity and for LuckyLoginActivity: each controller's setup
		// and destroy are handed to late.
		late(m::setup, m::destroy);
		ActivityController<LuckyLoginActivity> l = Robolectric.buildActivity(LuckyLoginActivity.class);
		late(l::setup, l::destroy);
	}

	@Test
	public void loggedOutTapsAskForLogin() throws Exception {
		// No login here. Each tap in the first array must open the login screen and show the toast
		// at the same index of the second array.
		openHome();
		View row = group(android.R.id.list).getChildAt(0);
		View[] taps = { banner(0), group(R.id.act_grid).getChildAt(0), row, row.findViewById(R.id.head),
				home.findViewById(R.id.qiandao), home.findViewById(R.id.choujiang) };
		String[] toasts = { "请登录后查看", "请登录后查看", "请登录后查看", "请登录后查看", "请您登陆后签到", "请您登陆后抽奖" };
		for (int i = 0; i < taps.length; i++) {
			open(taps[i], UserinfoLoginActivity.class);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}
}
