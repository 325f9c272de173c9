/*
 * Tests the bubble (short post) screens against the test server: the topic grid on the main tab,
 * topic lists, reply lists, the banner detail, the user's own bubbles and the posting flow. Static
 * helpers count and locate ListView rows around XListView header and footer views, fake finger
 * drags, and pull up the footer for another page. recovers breaks and mends server routes to show
 * that a list survives failed loads and then fetches exactly the page it missed. Several tests
 * also hand a screen's start and its destroy to late, so the screen is left while its request
 * runs.
 */
package com.selnetro.bubbles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.selnetro.ServerCase;
import com.selnetro.activity.EditTextMPActivity;
import com.selnetro.activity.EditTextMPInfoActivity;
import com.selnetro.activity.EditTextMPPLInfoActivity;
import com.selnetro.activity.Jubao;
import com.selnetro.activity.MPInfoThreeActivity;
import com.selnetro.activity.MPListActivity;
import com.selnetro.activity.MPListThreeActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.MaoPaoCreatActivity;
import com.selnetro.activity.MaoPaoCreatSecActivity;
import com.selnetro.activity.MyMaoPaoActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.entity.Blog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BubblesTest extends ServerCase {

	/** Rows of a list without its header and footer. */
	static int rows(ListView l) {
		// With no adapter the count is 0. Otherwise header and footer views are subtracted; for
		// example, 7 items with one header and one footer give getCount 9 and 7 rows.
		return l.getAdapter() == null ? 0 : l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The visible row (header excluded) at index i of the list. */
	static View row(ListView l, int i) {
		// getChildAt indexes only laid-out children, so the adapter position (headers + i) is
		// shifted by the first visible position. A row scrolled off screen gives null.
		return l.getChildAt(l.getHeaderViewsCount() + i - l.getFirstVisiblePosition());
	}

	/** A finger drag of dy pixels over v. */
	static void drag(View v, float dy) {
		// All events share down time t, and ten moves 10 ms apart step y linearly from 300. For dy
		// −300 the moves go 270, 240 … 0, and the up comes at t+120 at 300+dy. A negative dy drags
		// upward, a positive one downward.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, 300 + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, 300 + dy, 0));
	}

	/** Scrolls to the end of an XListView, pulls up for more and waits until the footer stops loading. */
	static void pullUp(ListView l) throws Exception {
		// Selecting the last position brings the footer on screen, and the wait lets layout catch
		// up before the drag.
		l.setSelection(l.getCount() - 1);
		waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1);
		View hint = l.findViewById(R.id.xlistview_footer_hint_textview);
		drag(l, -300);
		// Right after the drag the footer hint must be hidden, which shows a load started; its
		// return to VISIBLE marks the end of that load, success or failure.
		assertEquals(View.INVISIBLE, hint.getVisibility());
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static ActivityController<MPListActivity> topicScreen(String id, String title) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MPListActivity.class);
		return Robolectric.buildActivity(MPListActivity.class, it.putExtra("id", id).putExtra("title", title));
	}

	/** The reply list of bubble 1 (7 replies, 5 a page), as a row of a topic opens it. */
	static ActivityController<MPListThreeActivity> repliesScreen() {
		// Bubble 1 in topic 校园生活, passed under "list" as a row of the topic list would pass it.
		Blog b = new Blog("1", "2", "1", "", "食堂新开了麻辣烫窗口，味道不错", "0", "", "0", "小红", "0", "1", "", "校园生活");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MPListThreeActivity.class);
		return Robolectric.buildActivity(MPListThreeActivity.class, it.putExtra("list", b));
	}

	static ActivityController<MPInfoThreeActivity> detailScreen() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MPInfoThreeActivity.class);
		return Robolectric.buildActivity(MPInfoThreeActivity.class, it.putExtra("blog_id", "1"));
	}

	/** The first load (route first) answers no JSON: an error shows and no dialog stays; pulling up the empty list
	 * loads the first page (rows1); load-mores (route more) that fail, answer no JSON or an error code stop the
	 * footer, and the next one loads the page they missed (rows2). */
	void recovers(ActivityController<?> c, String first, String more, int rows1, int rows2) throws Exception {
		server.breakRoute(first, "oops");
		// The first load gets the non-JSON body "oops", which must show 网络错误 without leaving a
		// progress dialog open.
		ListView l = (ListView) c.setup().get().findViewById(R.id.mplist);
		waitFor(() -> "网络错误".equals(toast()));
		Dialog d = ShadowDialog.getLatestDialog();
		// The screen may never have created a dialog, so null is accepted as well as a hidden one.
		assertTrue(d == null || !d.isShowing());
		server.mendRoute(first);
		// With the route mended, an upward drag on the empty list must load the first page, rows1
		// rows.
		drag(l, -300);
		waitFor(() -> rows(l) == rows1);
		// Three failing load-mores follow: a broken route with null, a non-JSON body, and a
		// code-500 reply whose result "x" must appear as a toast. pullUp returns only if the
		// footer stops each time.
		server.breakRoute(more, null);
		pullUp(l);
		server.breakRoute(more, "oops");
		pullUp(l);
		server.breakRoute(more, "{\"code\":\"500\",\"result\":\"x\"}");
		pullUp(l);
		assertEquals("x", toast());
		server.mendRoute(more);
		pullUp(l);
		// After the failures one successful pull must give exactly rows2. For topic 1 that is 5
		// then 7, so a failed page is neither skipped nor repeated.
		assertEquals(rows2, rows(l));
	}

	MPListActivity topic(String id, String title) throws Exception {
		MPListActivity a = topicScreen(id, title).setup().get();
		ListView l = (ListView) a.findViewById(R.id.mplist);
		waitFor(() -> rows(l) > 0);
		return a;
	}

	@Test
	public void bubblesTabShowsTopicsAndOpensOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t4).performClick();
		// the market tab has a "gridview" too: take the one of the bubbles page
		View page = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView();
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		// The grid is filled after the tag list arrives, so the test waits for all three topic
		// cells.
		waitFor(() -> grid.getChildCount() == 3);
		assertEquals("二手交易", text(grid.getChildAt(2), R.id.title));
		grid.getChildAt(0).performClick();
		Intent it = next(main);
		assertEquals(MPListActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("id"));
		assertEquals("校园生活", it.getStringExtra("title"));
	}

	@Test
	public void topicListPagesRefreshesAndShowsNewBubble() throws Exception {
		login("13800000001");
		MPListActivity a = topic("1", "校园生活");
		ListView l = (ListView) a.findViewById(R.id.mplist);
		assertEquals("校园生活", text(a.getWindow().getDecorView(), R.id.title));
		// Topic 1 shows 5 bubbles a page: pulling up adds the remaining 2, and pulling down from
		// the top refreshes back to the first page of 5.
		assertEquals(5, rows(l));
		assertEquals("期中考试加油", text(row(l, 0), R.id.context));
		pullUp(l);
		assertEquals(7, rows(l));
		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		// A positive dy drags downward from the top of the list, i.e. pull to refresh.
		drag(l, 400);
		waitFor(() -> rows(l) == 5);

		a.findViewById(R.id.plImg).performClick();
		Intent it = next(a);
		// The post button opens the editor with the topic id under "tag_id".
		assertEquals("1", it.getStringExtra("tag_id"));
		ActivityController<EditTextMPActivity> c = Robolectric.buildActivity(EditTextMPActivity.class, it).setup();
		EditTextMPActivity e = c.get();
		((EditText) e.findViewById(R.id.content)).setText("新的冒泡");
		// Four characters leave 196, the same 200-character limit (200 − 4).
		assertEquals("剩余196字", text(e.getWindow().getDecorView(), R.id.xianzhi));
		e.findViewById(R.id.save).performClick();
		waitFor(() -> e.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertEquals(1, server.rows("blogs", "blog_body", "新的冒泡").length());
		// The editor's RESULT_OK is handed back by hand, which must make the topic list reload
		// with the new bubble at the top.
		shadowOf(a).receiveResult(it, Activity.RESULT_OK, null);
		waitFor(() -> rows(l) == 5 && "新的冒泡".equals(text(row(l, 0), R.id.context)));
	}

	@Test
	public void bannerDetailPagesRepliesAndLikesOnce() throws Exception {
		login("13800000001");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MPInfoThreeActivity.class);
		MPInfoThreeActivity a = Robolectric.buildActivity(MPInfoThreeActivity.class, it.putExtra("blog_id", "1"))
				.setup().get();
		ListView l = (ListView) a.findViewById(R.id.mplist);
		// Six rows are the bubble itself plus the first 5 of its 7 replies; pulling up later gives
		// 1 + 7 = 8.
		waitFor(() -> rows(l) == 6);
		assertEquals("校园生活", text(a.getWindow().getDecorView(), R.id.title));
		View blog = row(l, 0);
		assertEquals("食堂新开了麻辣烫窗口，味道不错", text(blog, R.id.context));
		assertEquals(R.drawable.mp_zan, drawable(blog, R.id.zan));
		synchronized (server.db) {
			// the like goes to the server off the main thread
			blog.findViewById(R.id.zanLin).performClick();
			// Just after the click the icon must still be the unliked one; it may only change
			// after the 操作成功 reply below.
			assertEquals(R.drawable.mp_zan, drawable(blog, R.id.zan));
		}
		waitFor(() -> "操作成功".equals(toast()));
		assertEquals(R.drawable.mp_zans, drawable(blog, R.id.zan));
		// Bubble 1 already had one like, so a successful like makes 2. A second tap is refused
		// with 您已经赞过了 and adds no row.
		assertEquals(2, server.rows("blog_favors", "blog_id", "1").length());
		blog.findViewById(R.id.zanLin).performClick();
		waitFor(() -> "您已经赞过了".equals(toast()));
		assertEquals(2, server.rows("blog_favors", "blog_id", "1").length());

		blog.findViewById(R.id.mp_img).performClick();
		// Tapping the bubble image starts a screen with the image address under "url".
		assertEquals("http://m.campus.example/img/blog1.png", next(a).getStringExtra("url"));
		pullUp(l);
		assertEquals(8, rows(l));
	}

	@Test
	public void listDetailRepliesReportsAndShowsReplies() throws Exception {
		login("13800000001");
		MPListActivity list = topic("2", "学习交流");
		ListView ll = (ListView) list.findViewById(R.id.mplist);
		row(ll, 0).performClick();
		ActivityController<MPListThreeActivity> c = Robolectric.buildActivity(MPListThreeActivity.class, next(list))
				.setup();
		MPListThreeActivity a = c.get();
		ListView l = (ListView) a.findViewById(R.id.mplist);
		// Bubble 9 has no replies yet, so the list holds only the bubble row.
		waitFor(() -> rows(l) == 1);
		assertEquals("学习交流", text(a.getWindow().getDecorView(), R.id.title));
		assertEquals("求推荐英语听力材料", text(row(l, 0), R.id.context));

		row(l, 0).findViewById(R.id.plLin).performClick();
		Intent it = next(a);
		assertEquals("9", it.getStringExtra("blog_id"));
		EditTextMPInfoActivity e = Robolectric.buildActivity(EditTextMPInfoActivity.class, it).setup().get();
		((EditText) e.findViewById(R.id.content)).setText("BBC不错");
		e.findViewById(R.id.save).performClick();
		waitFor(() -> e.isFinishing());
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the reply list reloads it, now with the bubble and the new reply.
		c.pause().resume();
		waitFor(() -> rows(l) == 2);
		View reply = row(l, 1);
		assertEquals("BBC不错", text(reply, R.id.context));
		assertEquals("小明", text(reply, R.id.nickname));

		// Tapping a reply opens the reply-to-reply editor addressed to its author. The posted text
		// is listed with the prefix "回复小明:".
		reply.performClick();
		it = next(a);
		assertEquals("小明", it.getStringExtra("nickname"));
		EditTextMPPLInfoActivity p = Robolectric.buildActivity(EditTextMPPLInfoActivity.class, it).setup().get();
		((EditText) p.findViewById(R.id.content)).setText("谢谢");
		p.findViewById(R.id.save).performClick();
		waitFor(() -> p.isFinishing());
		c.pause().resume();
		waitFor(() -> rows(l) == 3);
		assertEquals("回复小明:谢谢", text(row(l, 2), R.id.context));

		reply.findViewById(R.id.jubao).performClick();
		it = next(a);
		// A report from a reply is tagged "reply_id"; zp picks a reason, and the server must hold
		// one tipoff for the id passed under "data".
		assertEquals("reply_id", it.getStringExtra("tagname"));
		Jubao j = Robolectric.buildActivity(Jubao.class, it).setup().get();
		j.findViewById(R.id.zp).performClick();
		j.findViewById(R.id.save).performClick();
		waitFor(() -> j.isFinishing());
		assertEquals(1, server.rows("tipoffs", "target_id", it.getStringExtra("data")).length());
		// Tapping a reply's avatar opens that user's profile, named under "nick_name".
		reply.findViewById(R.id.head).performClick();
		assertEquals("小明", next(a).getStringExtra("nick_name"));
	}

	@Test
	public void myBubblesPageAndOpenDetail() throws Exception {
		login("13800000001");
		MyMaoPaoActivity a = Robolectric.buildActivity(MyMaoPaoActivity.class).setup().get();
		ListView l = (ListView) a.findViewById(R.id.mplist);
		// The user's own list shows 5 bubbles a page and 6 in all.
		waitFor(() -> rows(l) == 5);
		assertEquals("求推荐英语听力材料", text(row(l, 0), R.id.context));
		pullUp(l);
		assertEquals(6, rows(l));
		l.setSelection(0);
		waitFor(() -> l.getFirstVisiblePosition() == 0);
		row(l, 0).performClick();
		Intent it = next(a);
		assertEquals(MPListThreeActivity.class.getName(), it.getComponent().getClassName());
	}

	@Test
	public void myBubblesRecoverFromFailedLoads() throws Exception {
		login("13800000001");
		// The user's own list uses one route for the first page and for later pages.
		recovers(Robolectric.buildActivity(MyMaoPaoActivity.class), "blog/center/self", "blog/center/self", 5, 6);
	}

	@Test
	public void topicListRecoversAndCanBeLeftWhileLoading() throws Exception {
		recovers(topicScreen("1", "校园生活"), "blog/index/topic", "blog/index/topic", 5, 7);
		ActivityController<?> c = topicScreen("1", "校园生活");
		// A fresh topic screen is destroyed while its first load runs.
		late(c::setup, c::destroy);
	}

	@Test
	public void replyListRecoversAndCanBeLeftWhileLoading() throws Exception {
		// Replies use two routes: detail/index for the bubble and first page, and detail/reply for
		// later pages, giving 1 + 5 and then 1 + 7 rows.
		recovers(repliesScreen(), "blog/detail/index", "blog/detail/reply", 6, 8);
		ActivityController<?> c = repliesScreen();
		late(c::setup, c::destroy);
	}

	@Test
	public void bannerDetailRecoversAndCanBeLeftWhileLoading() throws Exception {
		recovers(detailScreen(), "blog/detail/index", "blog/detail/reply", 6, 8);
		ActivityController<?> c = detailScreen();
		late(c::setup, c::destroy);
	}

	@Test
	public void bubblesTabNetworkErrorAndLeavingWhileLoading() throws Exception {
		server.breakRoute("blog/index/tag", null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t4).performClick();
		waitFor(() -> "网咯错误".equals(toast()));
		// After the failure the loading dialog must no longer be showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.mendRoute("blog/index/tag");
		// a fresh start on the home tab, as in ServerCase
		MainActivity.currentPage = 0;
		MainActivity.highlightedTab = 1;
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		// The tag grid request starts from the tab click, and the screen is destroyed while it
		// runs.
		late(() -> c.get().findViewById(R.id.t4).performClick(), c::destroy);
	}

	@Test
	public void newBubbleFromTheTabTogglesFlipsAndPosts() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t4).performClick();
		byText(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3").getView(), "发布")
				.performClick();
		MaoPaoCreatActivity a = Robolectric.buildActivity(MaoPaoCreatActivity.class, next(main)).setup().get();
		View root = a.getWindow().getDecorView();
		// remberphone toggles only the phone check between mp_creat_checks and mp_creat_check; the
		// hours check stays as it was.
		a.findViewById(R.id.remberphone).performClick();
		assertEquals(R.drawable.mp_creat_checks, drawable(root, R.id.checkphone));
		assertEquals(R.drawable.mp_creat_check, drawable(root, R.id.checkhours));
		a.findViewById(R.id.remberphone).performClick();
		assertEquals(R.drawable.mp_creat_check, drawable(root, R.id.checkphone));
		byText(root, "下一步").performClick();
		MaoPaoCreatSecActivity s = Robolectric.buildActivity(MaoPaoCreatSecActivity.class, next(a)).setup().get();
		View sr = s.getWindow().getDecorView();
		// Choosing the picture type switches the pic icon to mp_image_pic and the other type icon
		// to mp_aq_pics.
		s.findViewById(R.id.pic).performClick();
		waitFor(() -> drawable(sr, R.id.pic) == R.drawable.mp_image_pic);
		assertEquals(R.drawable.mp_aq_pics, drawable(sr, R.id.aq));
		byText(sr, "下一步").performClick();
		EditTextMPActivity e = Robolectric.buildActivity(EditTextMPActivity.class, next(s)).setup().get();
		((EditText) e.findViewById(R.id.content)).setText("周末一起去爬山");
		e.findViewById(R.id.save).performClick();
		waitFor(() -> e.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// A bubble posted from the tab rather than a topic is stored with an empty tag_id.
		assertEquals("", server.rows("blogs", "blog_body", "周末一起去爬山").getJSONObject(0).getString("tag_id"));
	}

	@Test
	public void rules() throws Exception {
		// not logged in: posting leads to the login screen
		MPListActivity a = topic("3", "二手交易");
		a.findViewById(R.id.plImg).performClick();
		assertEquals("请先登录再发布新的冒泡", ShadowToast.getTextOfLatestToast());
		assertEquals(UserinfoLoginActivity.class.getName(), next(a).getComponent().getClassName());
		// end of the list: pulling up adds nothing
		ListView l = (ListView) a.findViewById(R.id.mplist);
		pullUp(l);
		assertEquals(1, rows(l));
		// empty text is refused on the client; without login the server refuses the post
		Intent it = new Intent(a, EditTextMPActivity.class).putExtra("tag_id", "3");
		EditTextMPActivity e = Robolectric.buildActivity(EditTextMPActivity.class, it).setup().get();
		e.findViewById(R.id.save).performClick();
		// An empty text is refused before any request is made.
		assertEquals("冒泡内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.content)).setText("自行车还在吗");
		e.findViewById(R.id.save).performClick();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		// The server's 请先登录 refusal keeps the editor open and stores nothing; the table still
		// holds its 10 bubbles.
		assertFalse(e.isFinishing());
		assertEquals(0, server.rows("blogs", "blog_body", "自行车还在吗").length());
		assertEquals(10, server.count("blogs", null, null));
	}
}
