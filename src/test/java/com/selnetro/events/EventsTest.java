/*
 * Tests the event screens against the test server: the events tab list with status badges, paging
 * and filters; the event detail with sign-up, like, collect and report; the comment list and
 * posting; the user's own events by tab; refusals; and three screens opened directly by class.
 * rows builds each row through the adapter, so rows off screen are counted too. more taps the
 * footer, column reads one text per row, and detail waits until an event has loaded. Failed pages
 * are set up by breaking a server route and mending it again.
 */
package com.selnetro.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.selnetro.ServerCase;
import com.selnetro.activity.ActChouActivity;
import com.selnetro.activity.ActMoreActivity;
import com.selnetro.activity.ActPLActivity;
import com.selnetro.activity.ActPingLunActivity;
import com.selnetro.activity.ActinfoActivity;
import com.selnetro.activity.EditTextActivity;
import com.selnetro.activity.EdittextPLActivity;
import com.selnetro.activity.Jubao;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.MyActActivity;
import com.selnetro.activity.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class EventsTest extends ServerCase {

	/** Rows of a list without its header and footer views. */
	static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<View>();
		ListAdapter a = list.getAdapter();
		// Positions start after the header views and stop before the footer views. A null adapter
		// gives an empty list, because the loop condition fails at once.
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount() - list.getFooterViewsCount(); i++) {
			rows.add(a.getView(i, null, list));
		}
		return rows;
	}

	/** Taps the "load more" footer of an XListView. */
	static void more(ListView list) {
		// The last adapter position is the XListView footer. A header-wrapping adapter returns
		// that footer view itself, so the click reaches its load-more listener.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
	}

	static List<String> column(ListView list, int id) {
		List<String> l = new ArrayList<String>();
		for (View r : rows(list)) l.add(text(r, id));
		return l;
	}

	ActinfoActivity detail(String eventId) throws Exception {
		Intent it = new Intent().putExtra("event_id", eventId);
		ActinfoActivity a = Robolectric.buildActivity(ActinfoActivity.class, it).setup().get();
		// The title is empty until the event reply has been shown, so a non-empty title means the
		// detail is loaded.
		waitFor(() -> text(a, R.id.title).length() > 0);
		return a;
	}

	@Test
	public void eventsTabShowsStatusPagesAndFilters() throws Exception {
		login("13800000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t2).performClick();
		// the events tab's list sits beside the title bar holding the filter button
		ListView list = (ListView) ((View) main.findViewById(R.id.fitter).getParent().getParent()).findViewById(android.R.id.list);
		waitFor(() -> rows(list).size() == 5);
		// The first page holds 5 events in server order, each with a status text and a type icon.
		assertEquals("[编程马拉松, 迎新晚会, 志愿者活动, 篮球联赛, 摄影大赛]", column(list, R.id.act_title).toString());
		View row = rows(list).get(1);
		assertEquals("报名中", text(row, R.id.act_is_time));
		assertEquals(R.drawable.gf_act, drawable(row, R.id.type_name));
		assertEquals("进行中", text(rows(list).get(3), R.id.act_is_time));
		assertEquals(R.drawable.st_act, drawable(rows(list).get(3), R.id.type_name));
		server.breakRoute("events/index/index", null);
		more(list); // the network fails: the footer stops, and the same page is asked for again
		waitFor(() -> "网络错误".equals(toast()));
		server.mendRoute("events/index/index");
		more(list);
		// After the retry the second page adds 2 rows: 5 + 2 = 7.
		waitFor(() -> rows(list).size() == 7);
		assertEquals("已结束", text(rows(list).get(5), R.id.act_is_time));
		assertEquals(R.drawable.act_school, drawable(rows(list).get(5), R.id.type_name));
		more(list); // past the end: the list stays
		waitFor(() -> rows(list).size() == 7);

		main.findViewById(R.id.fitter).performClick();
		// The filter button shows the black overlay, which holds the filter choices.
		assertEquals(View.VISIBLE, main.findViewById(R.id.black).getVisibility());
		main.findViewById(R.id.cover5).performClick(); // 报名中
		// Filtering by 报名中 leaves 3 events, and every row shows that status.
		waitFor(() -> rows(list).size() == 3);
		assertEquals("[报名中, 报名中, 报名中]", column(list, R.id.act_is_time).toString());

		// The second filtered row is event 1, and tapping it starts the detail with "event_id" 1.
		rows(list).get(1).findViewById(R.id.item).performClick();
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(ActinfoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("1", it.getStringExtra("event_id"));
	}

	@Test
	public void detailSignsUpLikesAndCollects() throws Exception {
		login("13800000001");
		ActinfoActivity a = detail("1");
		assertEquals("迎新晚会", text(a, R.id.title));
		assertEquals("报名中", text(a, R.id.stateText));
		assertEquals("北京大学 清华大学", text(a, R.id.school));
		assertEquals("已报名(1)", text(a, R.id.bmNum));
		assertEquals("我要报名", text(a, R.id.bmText));
		// With one sign-up only the first avatar slot shows, and the second stays gone.
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_cover1).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.head_cover2).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.img1).getVisibility());

		a.findViewById(R.id.baoming).performClick();
		// Signing up raises the count from 1 to 2 and changes the button text; the server then
		// holds 2 join rows for event 1.
		waitFor(() -> text(a, R.id.bmNum).equals("已报名(2)"));
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已报名", text(a, R.id.bmText));
		assertEquals(2, server.rows("event_joins", "event_id", "1").length());

		assertEquals(R.drawable.act_zan, drawable(a, R.id.zanIMG));
		a.findViewById(R.id.zan).performClick();
		// A like and then a second tap toggle the icon and the user's favor row: 1 row after the
		// like, 0 after the unlike.
		waitFor(() -> drawable(a, R.id.zanIMG) == R.drawable.act_zans);
		assertEquals(1, server.count("event_favors", "user_id", "1"));
		a.findViewById(R.id.zan).performClick();
		waitFor(() -> drawable(a, R.id.zanIMG) == R.drawable.act_zan);
		assertEquals(0, server.count("event_favors", "user_id", "1"));

		a.findViewById(R.id.cover1).performClick();
		waitFor(() -> drawable(a, R.id.cover1_img) == R.drawable.act_shoucangs);
		// Collecting adds this event to the user's watches, making 2 for user 1.
		assertEquals(2, server.count("event_watches", "user_id", "1"));

		a.findViewById(R.id.head_cover1).performClick();
		// The first avatar belongs to 小红, and tapping it opens her profile.
		assertEquals("小红", shadowOf(a).getNextStartedActivity().getStringExtra("nick_name"));
	}

	@Test
	public void commentsPageAndPostedCommentAppears() throws Exception {
		login("13800000001");
		ActinfoActivity a = detail("2");
		a.findViewById(R.id.pinglun).performClick();
		ActivityController<ActPLActivity> c = Robolectric.buildActivity(ActPLActivity.class,
				shadowOf(a).getNextStartedActivity()).setup();
		ListView list = (ListView) c.get().findViewById(R.id.pinglunlist);
		// Event 2's comments come 5 a page; after one failed page and a retry there are 6.
		waitFor(() -> rows(list).size() == 5);
		server.breakRoute("events/post/index", null);
		more(list); // the network fails: the footer stops, and the same page is asked for again
		waitFor(() -> "网络错误".equals(toast()));
		server.mendRoute("events/post/index");
		more(list);
		waitFor(() -> rows(list).size() == 6);

		c.get().findViewById(R.id.plImg).performClick();
		Intent it = shadowOf(c.get()).getNextStartedActivity();
		// The comment editor gets the event id under "data".
		assertEquals("2", it.getStringExtra("data"));
		EdittextPLActivity e = Robolectric.buildActivity(EdittextPLActivity.class, it).setup().get();
		((EditText) e.findViewById(R.id.content)).setText("加油");
		// Two characters leave 198 of 200.
		assertEquals("剩余198字", text(e, R.id.xianzhi));
		e.findViewById(R.id.save).performClick();
		waitFor(() -> e.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The new comment makes 7 on the server: the 6 already there plus this one.
		assertEquals(7, server.rows("posts", "event_id", "2").length());

		c.pause().resume(); // back to the comments
		// The list reloads on resume and shows the newest comment first, written by 小明.
		waitFor(() -> text(rows(list).get(0), R.id.context).equals("加油"));
		assertEquals("小明", text(rows(list).get(0), R.id.nickname));
	}

	@Test
	public void leavingBeforeRepliesArriveIsQuiet() throws Exception {
		login("13800000001");
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class);
		// The events tab starts loading, and MainActivity is destroyed before the reply.
		late(() -> m.setup().get().findViewById(R.id.t2).performClick(), m::destroy); // the events tab loads
		ActivityController<ActPLActivity> c = Robolectric.buildActivity(ActPLActivity.class,
				new Intent().putExtra("event_id", "2")).setup();
		ListView list = (ListView) c.get().findViewById(R.id.pinglunlist);
		waitFor(() -> rows(list).size() == 5);
		// The comments list is destroyed while a load-more request is running.
		late(() -> more(list), c::destroy);
	}

	@Test
	public void reportFromEventIsRecorded() throws Exception {
		login("13800000001");
		ActinfoActivity a = detail("1");
		a.findViewById(R.id.cover3).performClick();
		Jubao j = Robolectric.buildActivity(Jubao.class, shadowOf(a).getNextStartedActivity()).setup().get();
		j.findViewById(R.id.save).performClick();
		// Saving with no reason selected is refused with a toast; eyyx then selects 恶意营销.
		assertEquals("请选择举报原因后点击确定", ShadowToast.getTextOfLatestToast());
		j.findViewById(R.id.eyyx).performClick();
		j.findViewById(R.id.save).performClick();
		waitFor(() -> j.isFinishing());
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		JSONArray t = server.rows("tipoffs", "user_id", "1");
		assertEquals(1, t.length());
		// The tipoff records the field name, the event id and the chosen reason text.
		assertEquals("event_id 1 恶意营销", t.getJSONObject(0).getString("field") + " "
				+ t.getJSONObject(0).getString("target_id") + " " + t.getJSONObject(0).getString("comment"));
	}

	@Test
	public void myEventsTabsListMineAndOpenTheEvent() throws Exception {
		String authid = login("13800000001");
		// Joining event 1 straight through the server makes it appear under the sign-up tab.
		server.post("/events/join/index/1.json", "authid=" + authid + "&event_id=1");
		MyActActivity m = Robolectric.buildActivity(MyActActivity.class).setup().get();
		ListView list = (ListView) m.findViewById(R.id.myactlist);
		waitFor(() -> rows(list).size() == 1);
		// The first tab lists one event, the sign-up tab lists two including event 1 just joined,
		// and the watch tab lists only 篮球联赛.
		assertEquals("[读书分享会]", column(list, R.id.act_title).toString());
		m.findViewById(R.id.baomingLin).performClick();
		waitFor(() -> rows(list).size() == 2);
		assertEquals("[迎新晚会, 读书分享会]", column(list, R.id.act_title).toString());
		m.findViewById(R.id.guanzhuLin).performClick();
		waitFor(() -> rows(list).size() == 1 && column(list, R.id.act_title).get(0).equals("篮球联赛"));
		more(list); // end of list
		waitFor(() -> rows(list).size() == 1);
		rows(list).get(0).findViewById(R.id.item).performClick();
		assertEquals("2", shadowOf(m).getNextStartedActivity().getStringExtra("event_id"));
	}

	@Test
	public void refusalsAndEmptyInputShowTheServersMessage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t2).performClick();
		main.findViewById(R.id.fitter).performClick(); // logged out: no filter menu
		assertEquals("请先登录再进行筛选", ShadowToast.getTextOfLatestToast());
		// The refusal keeps the filter overlay hidden.
		assertEquals(View.GONE, main.findViewById(R.id.black).getVisibility());

		login("13800000001");
		ActinfoActivity a = detail("3"); // already signed up
		a.findViewById(R.id.baoming).performClick();
		waitFor(() -> "您已经报名了".equals(ShadowToast.getTextOfLatestToast()));
		ActinfoActivity b = detail("4"); // level 5 needed, 小明 has 3
		b.findViewById(R.id.baoming).performClick();
		waitFor(() -> "您的等级不够".equals(ShadowToast.getTextOfLatestToast()));
		// The refused sign-up leaves the count at 0, and the server holds no join row for event 4.
		assertEquals("已报名(0)", text(b, R.id.bmNum));
		assertEquals(0, server.rows("event_joins", "event_id", "4").length());

		EdittextPLActivity e = Robolectric.buildActivity(EdittextPLActivity.class,
				new Intent().putExtra("data", "2")).setup().get();
		e.findViewById(R.id.save).performClick();
		// An empty comment gets the server's message and leaves the editor open.
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!e.isFinishing());
	}

	@Test
	public void drawQuizAndOldCommentScreenOpenFromTheManifest() throws Exception {
		ActChouActivity c = Robolectric.buildActivity(ActChouActivity.class).setup().get();
		// The draw screen lists 5 rows; tapping the red packet hides it and shows the prize view.
		assertEquals(5, rows((ListView) c.findViewById(R.id.choujianglist)).size());
		c.findViewById(R.id.hongbao).performClick();
		waitFor(() -> c.findViewById(R.id.jiang).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, c.findViewById(R.id.hongbao).getVisibility());

		ActMoreActivity q = Robolectric.buildActivity(ActMoreActivity.class).setup().get();
		q.findViewById(R.id.answer_b).performClick();
		// Picking answer B gives it the red border and leaves A with the grey one.
		assertEquals(R.drawable.redtext_borders, shadowOf(q.findViewById(R.id.answer_b).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.grey_text_borders, shadowOf(q.findViewById(R.id.answer_a).getBackground()).getCreatedFromResId());

		ActPingLunActivity p = Robolectric.buildActivity(ActPingLunActivity.class).setup().get();
		// This comment screen starts with an empty list; its editor refuses empty input, counts
		// 199 left after one character, and closes after sending.
		assertEquals(0, rows((ListView) p.findViewById(R.id.pinglunlist)).size());
		p.findViewById(R.id.plImg).performClick();
		EditTextActivity e = Robolectric.buildActivity(EditTextActivity.class,
				shadowOf(p).getNextStartedActivity()).setup().get();
		e.findViewById(R.id.save).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.content)).setText("好");
		assertEquals("剩余199字", text(e, R.id.xianzhi));
		e.findViewById(R.id.save).performClick();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(e.isFinishing());
	}

}
