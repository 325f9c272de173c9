/*
 * Shows a paged, pull-to-refresh list of events for the selected tab, loading each page on a new
 * worker thread and handing results to handler on the main thread. getData fetches page 1 and
 * always answers with message 100, which replaces the list. getLoad fetches the next page and
 * answers with 101, which appends to it. Either one may answer with 401, which shows the server's
 * text, or 404, which reports a network error. Both runnables read whichNum and the authid from
 * the "Userinfo" preferences. flagNum is shared by getLoad, which moves it, and the handler, which
 * resets it. Every handler case calls onLoad, so the list's refresh and load-more indicators stop
 * whatever the outcome.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.MyActAdapter;
import com.selnetro.entity.ActListInfo;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.third.XListView.IXListViewListener;
import com.selnetro.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the user's events in three tabs, selected by whichNum: 0 joined, 1 signed up, 2 watched.
 * Loading runs on worker threads and results come back through handler.
 */
public class MyActActivity extends Activity implements IXListViewListener {
	// 我参与的，我的报名，我的关注
	private TextView canyu, guanzhu, baoming;
	/**
	 * The click listener uses the ids of these containers to tell which tab was tapped.
	 */
	private LinearLayout canyuLin, guanzhuLin, baomingLin;
	private XListView myactlist;
	/**
	 * A new adapter is built on each message 100, and message 101 reuses the latest one.
	 */
	private MyActAdapter adapter = null;
	private AlertDialog dialog;
	/**
	 * The rows on screen: message 100 replaces this list and message 101 appends to it.
	 */
	private ArrayList<ActListInfo> adalist;
	/**
	 * Holds the last page loaded. Example: after a first load it is 1, a load-more asks for page 2
	 * and keeps 2 on success, and the next asks for page 3.
	 */
	private int flagNum = 1;// 加载的页码
	private int whichNum = 0;// 选择加载数字 0 参与 1 报名 2关注
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must run before setContentView adds content to the window.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_act_layout);
		init();
	}

	private void init() {
		// The dialog is opened with getDialog before each tab load and closed with dissDialog in
		// handler cases 100, 401 and 404.
		dialog = new AlertDialog();
		adalist = new ArrayList<ActListInfo>();
		canyu = (TextView) findViewById(R.id.canyu);
		guanzhu = (TextView) findViewById(R.id.guanzhu);
		baoming = (TextView) findViewById(R.id.baoming);
		canyuLin = (LinearLayout) findViewById(R.id.canyuLin);
		guanzhuLin = (LinearLayout) findViewById(R.id.guanzhuLin);
		baomingLin = (LinearLayout) findViewById(R.id.baomingLin);

		canyuLin.setOnClickListener(click);
		guanzhuLin.setOnClickListener(click);
		baomingLin.setOnClickListener(click);

		myactlist = (XListView) findViewById(R.id.myactlist);
		myactlist.setPullLoadEnable(true);
		// This activity receives the list's onRefresh and onLoadMore callbacks.
		myactlist.setXListViewListener(this);
		
		// The first load uses whichNum 0. The dialog opened here is closed when the handler gets
		// the result.
		dialog.getDialog(MyActActivity.this);
		new Thread(getData) {
		}.start();

	}

	public void goback(View v) {
		finish();
	}

	/**
	 * 参与，关注，报名资料
	 */
	Runnable getData = new Runnable() {

		@Override
		public void run() {
			// Runs on a worker thread. It reads whichNum when it starts, so switching tabs during
			// a load takes effect only for the next load.
			preferences = getSharedPreferences("Userinfo", Activity.MODE_PRIVATE);
			String path = "";
			switch (whichNum) {
			case 0:
				path = "https://m.campus-events.example/Events/Center/join/1.json?authid=%s&page=1";
				break;
			case 1:
				path = "https://m.campus-events.example/Events/Center/self/1.json?authid=%s&page=1";
				break;
			case 2:
				path = "https://m.campus-events.example/Events/Watch/index/1.json?authid=%s&page=1";
				break;
			}
			// The authid from preferences fills the %s slot and is also passed to
			// HttpUtils.Connection.
			path = String.format(path,
					preferences.getString("authid", ""));
			String result = HttpUtils.Connection(path,
					preferences.getString("authid", ""),MyActActivity.this);
			// A "-1" result is treated as a failed connection and answered with 404 alone, without
			// message 100.
			if (result != "-1") {
				ArrayList<ActListInfo> list = new ArrayList<ActListInfo>();
				try {
					JSONObject j = new JSONObject(result);
					// A code of "100" means success. Any other code sends the server's result text
					// for a toast.
					if (j.getString("code").equals("100")) {
						JSONArray ja = new JSONArray(j.getString("result"));

						for (int i = 0; i < ja.length(); i++) {
							JSONObject js = ja.getJSONObject(i);
							// Only the first picture of the comma-separated list is kept. For
							// example, "a.jpg,b.jpg" becomes "a.jpg", and a value without a comma
							// is kept whole.
							String temp = js.getString("event_pic_list")
									.split(",")[0];
							ActListInfo a = new ActListInfo(
									js.getString("event_id"),
									js.getString("event_title"),
									js.getString("event_begin_time"), temp,
									js.getString("post_count"));
							list.add(a);
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 401;
						msg.obj = j.getString("result");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Message 100 is sent even after a JSONException or a non-100 code, so the
					// list is rebuilt (empty after a failure) and the dialog closed in every
					// parsed case. On a non-100 code, 401 is sent first.
					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 100;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * 加载更多
	 */
	Runnable getLoad = new Runnable() {
		@Override
		public void run() {
			preferences = getSharedPreferences("Userinfo",
					Activity.MODE_PRIVATE);
			String path = "";
			switch (whichNum) {
			case 0:
				// The pre-increment changes flagNum before the request; each failure path steps it
				// back, so the next load-more asks for the same page again.
				path = "https://m.campus-events.example/Events/Center/join/1.json?authid=%s&page=" + (++flagNum);
				break;
			case 1:
				path = "https://m.campus-events.example/Events/Center/self/1.json?authid=%s&page=" + (++flagNum);
				break;
			case 2:
				path = "https://m.campus-events.example/Events/Watch/index/1.json?authid=%s&page=" + (++flagNum);
				break;
			}
			path = String.format(path, preferences.getString("authid", ""));
			String result = HttpUtils.Connection(path,
					preferences.getString("authid", ""),MyActActivity.this);
			// Unlike getData, every failure here sends only 401 or 404, so the rows already shown
			// stay in place.
			if (result != "-1") {
				try {
					ArrayList<ActListInfo> list = new ArrayList<ActListInfo>();

					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {
						JSONArray ja = new JSONArray(j.getString("result"));

						for (int i = 0; i < ja.length(); i++) {
							JSONObject js = ja.getJSONObject(i);
							String temp = js.getString("event_pic_list")
									.split(",")[0];
							ActListInfo a = new ActListInfo(
									js.getString("event_id"),
									js.getString("event_title"),
									js.getString("event_begin_time"), temp,
									js.getString("post_count"));
							// Only this page's rows are sent with message 101; the handler
							// appends them to the earlier pages.
							list.add(a);
						}
						// Message 101 is sent only when the code is "100".
						Message msg = Message.obtain();
						msg.obj = list;
						msg.what = 101;
						handler.sendMessage(msg);
					} else {
						flagNum--;
						Message msg = Message.obtain();
						msg.what = 401;
						msg.obj = j.getString("result");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flagNum--;
					handler.sendEmptyMessage(404);
				}
			} else {
				flagNum--;
				handler.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * The Handler is created during construction on the main thread and is bound to that thread's
	 * Looper, so all list and dialog changes happen there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// Message 100 always holds page 1, so the page counter restarts at 1.
				flagNum = 1;
				// msg.obj is the list the worker filled for this load; from here on only the main
				// thread changes it.
				adalist = (ArrayList<ActListInfo>) msg.obj;
				adapter = new MyActAdapter(MyActActivity.this);
				adapter.clearDeviceList();
				adapter.setDeviceList(adalist);
				myactlist.setAdapter(adapter);
				dialog.dissDialog();
				onLoad();
				break;
			case 101:
				// The new page is appended to the shared list, which is then handed to the adapter
				// again.
				adalist.addAll((ArrayList<ActListInfo>) msg.obj);
				adapter.setDeviceList(adalist);
				onLoad();
				break;
			case 401:
				// Failures also stop the refresh and load-more indicators, so the list is never
				// left spinning.
				onLoad();
				dialog.dissDialog();
				Toast.makeText(MyActActivity.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 404:
				onLoad();
				dialog.dissDialog();
				Toast.makeText(MyActActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab highlights its own background and text and dims the other two, then sets
			// whichNum before starting a first-page load.
			switch (v.getId()) {
			case R.id.canyuLin:
				canyuLin.setBackgroundResource(R.drawable.ac_left_borders);
				baomingLin.setBackgroundResource(R.drawable.ac_middle_border);
				guanzhuLin.setBackgroundResource(R.drawable.ac_right_border);

				canyu.setTextColor(Color.WHITE);
				baoming.setTextColor(getResources().getColor(R.color.red_r));
				guanzhu.setTextColor(getResources().getColor(R.color.red_r));
				whichNum = 0;
				dialog.getDialog(MyActActivity.this);
				new Thread(getData) {
				}.start();
				break;
			case R.id.baomingLin:
				canyuLin.setBackgroundResource(R.drawable.ac_left_border);
				baomingLin.setBackgroundResource(R.drawable.ac_middle_borders);
				guanzhuLin.setBackgroundResource(R.drawable.ac_right_border);

				canyu.setTextColor(getResources().getColor(R.color.red_r));
				baoming.setTextColor(Color.WHITE);
				guanzhu.setTextColor(getResources().getColor(R.color.red_r));
				whichNum = 1;
				dialog.getDialog(MyActActivity.this);
				new Thread(getData) {
				}.start();
				break;
			case R.id.guanzhuLin:
				canyuLin.setBackgroundResource(R.drawable.ac_left_border);
				baomingLin.setBackgroundResource(R.drawable.ac_middle_border);
				guanzhuLin.setBackgroundResource(R.drawable.ac_right_borders);

				canyu.setTextColor(getResources().getColor(R.color.red_r));
				baoming.setTextColor(getResources().getColor(R.color.red_r));
				guanzhu.setTextColor(Color.WHITE);
				whichNum = 2;
				dialog.getDialog(MyActActivity.this);
				new Thread(getData) {
				}.start();
				break;

			}
		}
	};

	@Override
	public void onRefresh() {
		// A pull-to-refresh reloads page 1 of the current tab without opening the dialog.
		new Thread(getData) {
		}.start();
	}

	@Override
	public void onLoadMore() {// 加载更多
		new Thread(getLoad) {
		}.start();
	}

	private void onLoad() {
		myactlist.stopRefresh();
		myactlist.stopLoadMore();
		// The refresh time shown is the current local time, with four spaces between the date and
		// the time.
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		myactlist.setRefreshTime(date);
	}

}
