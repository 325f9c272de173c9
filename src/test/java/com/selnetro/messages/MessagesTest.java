/*
 * Drives the private-message screens under Robolectric against the local server that ServerCase
 * provides. Each test logs in by phone number, goes from the main screen to the conversation list
 * and into the chat with 小红, then checks the shown rows, the toasts and the server's "messages"
 * rows. The rows helper lays a ListView out at a fixed size and builds its data rows straight from
 * the adapter, and pullDown fakes a downward drag on top of that layout. Direct edits to server.db
 * are made while holding its lock.
 */
package com.selnetro.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetro.ServerCase;
import com.selnetro.activity.ChatActivity;
import com.selnetro.activity.MainActivity;
import com.selnetro.activity.MyMessageActivity;
import com.selnetro.activity.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class MessagesTest extends ServerCase {

	/** Rows of a list (header and footer views left out), laid out as the user would see them. */
	static List<View> rows(ListView list) {
		// A fixed 480x800 measure and layout gives the list real bounds before rows are read and
		// before pullDown dispatches touches that depend on those bounds.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		List<View> rows = new ArrayList<View>();
		// Before data arrives the adapter is null, so an empty list is returned and waitFor
		// conditions can poll without failing.
		if (list.getAdapter() == null) return rows;
		// The adapter's count includes header and footer views, so those are cut from both ends.
		// For example, one header and three messages give a count of 4, and i runs from 1 to 3.
		// Each getView call with a null convertView builds a fresh row from the adapter's current
		// data.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	/** The conversation list as 小明 opens it: 私信 on the "me" tab of the main screen. */
	MyMessageActivity openConversations() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.t5).performClick();
		// The "me" tab's content has to exist before messageLin can be found and clicked.
		waitFor(() -> main.findViewById(R.id.messageLin) != null);
		main.findViewById(R.id.messageLin).performClick();
		// Robolectric only records the started intent, so the conversation activity is built from
		// that intent by hand.
		MyMessageActivity conv = Robolectric.buildActivity(MyMessageActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// The helper expects the logged-in user to have exactly two conversations, as in the
		// seeded data the first test checks.
		waitFor(() -> rows((ListView) conv.findViewById(R.id.msglist)).size() == 2);
		return conv;
	}

	/** The chat with 小红, opened from her row of the conversation list. */
	ChatActivity openChatWithXiaohong() throws Exception {
		MyMessageActivity conv = openConversations();
		// Row 0 is 小红, because the list shows the newest conversation first.
		rows((ListView) conv.findViewById(R.id.msglist)).get(0).performClick();
		return Robolectric.buildActivity(ChatActivity.class, shadowOf(conv).getNextStartedActivity()).setup().get();
	}

	@Test
	public void conversationsShowPartnersAndOpenTheChat() throws Exception {
		login("13800000001");
		MyMessageActivity conv = openConversations();
		ListView list = (ListView) conv.findViewById(R.id.msglist);
		List<View> rows = rows(list);
		// newest conversation first: 小红 with her two unread messages, then 阿强 with none
		assertEquals("小红", text(rows.get(0), R.id.nickname));
		assertEquals("明天一起去图书馆吗", text(rows.get(0), R.id.context));
		assertEquals("2", text(rows.get(0), R.id.unread));
		// Only the length of the time label is checked, not its value.
		assertEquals(10, text(rows.get(0), R.id.time).length());
		assertEquals("阿强", text(rows.get(1), R.id.nickname));
		assertEquals(View.GONE, rows.get(1).findViewById(R.id.unread).getVisibility());

		// 阿强 writes again; pulling the list down shows his conversation first
		synchronized (server.db) {
			// message_id 200 is higher than the existing messages, so the newest-first ordering
			// moves 阿强 to the top. delivered "0" makes his unread count "1".
			server.db.getJSONArray("messages").put(new JSONObject().put("message_id", "200").put("from_id", "3")
					.put("to_id", "1").put("message_body", "晚上打球").put("create_time", "2030-01-01 10:00:00")
					.put("delivered", "0"));
		}
		pullDown(list);
		// The refresh finishes asynchronously, so the test polls until 阿强's row comes first.
		waitFor(() -> "阿强".equals(text(rows(list).get(0), R.id.nickname)));
		assertEquals("1", text(rows(list).get(0), R.id.unread));

		rows(list).get(1).performClick();
		Intent chat = shadowOf(conv).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("小红", chat.getStringExtra("nickname"));
		assertEquals("http://m.campus.example/img/avatar2.png", chat.getStringExtra("from"));
	}

	@Test
	public void chatShowsNewMessagesSendsAndKeepsHistory() throws Exception {
		login("13800000001");
		ChatActivity chat = openChatWithXiaohong();
		assertEquals("小红", ((TextView) chat.findViewById(R.id.title)).getText().toString());
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("你好", text(rows(list).get(0), R.id.chatfrom_content));
		assertEquals("明天一起去图书馆吗", text(rows(list).get(1), R.id.chatfrom_content));
		// both are now delivered; only 小明's message to 小红 is still waiting
		assertEquals(1, server.rows("messages", "delivered", "0").length());

		// a face from the grid, then text, then send
		chat.findViewById(R.id.biaoqing).performClick();
		GridView faces = (GridView) chat.findViewById(R.id.tweet_pub_faces);
		assertEquals(View.VISIBLE, faces.getVisibility());
		assertEquals(27, faces.getAdapter().getCount());
		// Position 3 of the face grid inserts the text "img3" into the input box, before the typed
		// "好啊".
		faces.performItemClick(null, 3, 3);
		EditText content = (EditText) chat.findViewById(R.id.content);
		content.append("好啊");
		assertEquals("img3好啊", content.getText().toString());
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> rows(list).size() == 3);
		View mine = rows(list).get(2);
		assertEquals(View.VISIBLE, mine.findViewById(R.id.chart_to_container).getVisibility());
		assertEquals("img3好啊", text(mine, R.id.chatto_content));
		// After a successful send the input box is cleared.
		assertEquals("", content.getText().toString());
		JSONArray sent = server.rows("messages", "message_body", "img3好啊");
		assertEquals(1, sent.length());
		assertEquals("1", sent.getJSONObject(0).getString("from_id"));
		assertEquals("2", sent.getJSONObject(0).getString("to_id"));
		String time = text(mine, R.id.chat_time);
		// The chat row shows a full date-and-time stamp, unlike the ten-character time label in
		// the conversation list.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		// opening the chat again shows the kept history once
		chat.finish();
		// The chat is rebuilt with the same intent, so everything it shows must come from kept
		// history.
		ChatActivity again = Robolectric.buildActivity(ChatActivity.class, chat.getIntent()).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.message_chat_listview);
		// The test waits only for an adapter, not for a count, so the assertion of exactly three
		// rows would catch any duplicated history.
		waitFor(() -> list2.getAdapter() != null);
		List<View> history = rows(list2);
		assertEquals(3, history.size());
		assertEquals("你好", text(history.get(0), R.id.chatfrom_content));
		assertEquals("img3好啊", text(history.get(2), R.id.chatto_content));
	}

	@Test
	public void pullDownShowsTenOlderMessages() throws Exception {
		login("13800000001");
		synchronized (server.db) {
			JSONArray m = server.db.getJSONArray("messages");
			// This adds twenty more messages from 小红, with ids 101 to 120 and the same
			// create_time. The chat first shows only the newest ten, 第11 to 第20, oldest at the
			// top.
			for (int i = 1; i <= 20; i++) {
				m.put(new JSONObject().put("message_id", "" + (100 + i)).put("from_id", "2").put("to_id", "1")
						.put("message_body", "第" + i + "条").put("create_time", "2024-01-01 10:00:00").put("delivered", "0"));
			}
		}
		ChatActivity chat = openChatWithXiaohong();
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		waitFor(() -> rows(list).size() == 10);
		assertEquals("第11条", text(rows(list).get(0), R.id.chatfrom_content));
		assertEquals("第20条", text(rows(list).get(9), R.id.chatfrom_content));
		// a message sent now joins the newest rows: the older page still starts below the shown ones
		((EditText) chat.findViewById(R.id.content)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		// The sent message becomes row 11, below the ten fetched ones.
		waitFor(() -> rows(list).size() == 11);

		pullDown(list);
		// The pull adds the next ten older messages, 第1 to 第10, above the rest. 第11 stays at index
		// 10, so the sent message did not shift the older page.
		assertEquals(21, rows(list).size());
		assertEquals("第1条", text(rows(list).get(0), R.id.chatfrom_content));
		assertEquals("第10条", text(rows(list).get(9), R.id.chatfrom_content));
		assertEquals("第11条", text(rows(list).get(10), R.id.chatfrom_content));
		pullDown(list);
		// Only the two original messages are left, so the next page adds 2 rows.
		assertEquals(23, rows(list).size());
		pullDown(list); // nothing older: the list stays
		// With nothing older left, a pull adds no rows.
		assertEquals(23, rows(list).size());
		assertEquals("你好", text(rows(list).get(0), R.id.chatfrom_content));
	}

	@Test
	public void nicknameWithPlusAndPercent() throws Exception {
		login("13800000001");
		synchronized (server.db) {
			// "+" and "%" change meaning in URL-encoded text. Sending and fetching by this
			// nickname must still reach her user id "2", and the later pull must not duplicate
			// rows.
			server.user("13800000002").put("nick_name", "小红+100%");
		}
		ChatActivity chat = openChatWithXiaohong();
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		waitFor(() -> rows(list).size() == 2);
		((EditText) chat.findViewById(R.id.content)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> rows(list).size() == 3);
		assertEquals("2", server.rows("messages", "message_body", "在吗").getJSONObject(0).getString("to_id"));
		pullDown(list);
		assertEquals(3, rows(list).size());
		assertEquals("你好", text(rows(list).get(0), R.id.chatfrom_content));
	}

	@Test
	public void chatAfterAFailedFirstFetch() throws Exception {
		login("13800000001");
		MyMessageActivity conv = openConversations();
		rows((ListView) conv.findViewById(R.id.msglist)).get(0).performClick();
		Intent it = shadowOf(conv).getNextStartedActivity();
		String url = server.url();
		// Port 1 on the loopback address refuses connections, so the chat's first fetch fails. The
		// address is restored only after the error toast, so that only this fetch fails.
		System.setProperty("selnetro.server", "http://127.0.0.1:1");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		System.setProperty("selnetro.server", url);
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		// After the failed fetch, a pull finds no loaded rows to page back from and adds nothing.
		pullDown(list); // nothing shown, nothing older to add
		assertEquals(0, rows(list).size());
		// a message sent now is stored and shown
		((EditText) chat.findViewById(R.id.content)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> rows(list).size() == 1);
		assertEquals("在吗", text(rows(list).get(0), R.id.chatto_content));
		assertEquals("", ((EditText) chat.findViewById(R.id.content)).getText().toString());
	}

	static void pullDown(ListView list) {
		// The list is put back at its first row and laid out again, so the drag starts from the
		// top.
		list.setSelection(0);
		rows(list);
		long t = SystemClock.uptimeMillis();
		// The drag goes down from y=100 to y=700: six moves from 200 to 700 at 20 to 70 ms, then a
		// release at 80 ms, so event times keep rising.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		for (int y = 200; y <= 700; y += 100) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y / 10, MotionEvent.ACTION_MOVE, 200, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 200, 700, 0));
	}

	@Test
	public void rulesAndErrors() throws Exception {
		// not logged in: the conversation list shows the server's refusal
		MyMessageActivity conv = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		conv.finish();

		login("13800000001");
		// a list reply that is not JSON ends like a failed request: dialog gone, "网络错误"
		server.breakRoute("account/message/list", "oops");
		MyMessageActivity broken = Robolectric.buildActivity(MyMessageActivity.class).setup().get();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		broken.finish();
		server.mendRoute("account/message/list");

		ChatActivity chat = openChatWithXiaohong();
		ListView list = (ListView) chat.findViewById(R.id.message_chat_listview);
		waitFor(() -> rows(list).size() == 2);

		// the face button shows the keyboard icon only while the grid is open, also after tapping the input box
		ImageView face = (ImageView) chat.findViewById(R.id.biaoqing);
		face.performClick();
		// getCreatedFromResId tells which drawable the face button shows: the keyboard icon while
		// the grid is open, and the face icon again after a tap on the input box.
		assertEquals(R.drawable.key_borad, shadowOf(face.getDrawable()).getCreatedFromResId());
		chat.findViewById(R.id.content).performClick();
		assertEquals(View.GONE, chat.findViewById(R.id.tweet_pub_faces).getVisibility());
		assertEquals(R.drawable.biaoqing_img, shadowOf(face.getDrawable()).getCreatedFromResId());

		// an empty message is refused by the server and not shown
		int before = server.db.getJSONArray("messages").length();
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> "消息不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(list).size());
		assertEquals(before, server.db.getJSONArray("messages").length());

		// the server is gone (its address stays set): "网络错误", nothing added
		String url = server.url();
		server.stop();
		// After stop, the property still points at the old address, so the send goes to a closed
		// port.
		System.setProperty("selnetro.server", url);
		((EditText) chat.findViewById(R.id.content)).setText("在吗");
		chat.findViewById(R.id.send).performClick();
		waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, rows(list).size());
	}
}
