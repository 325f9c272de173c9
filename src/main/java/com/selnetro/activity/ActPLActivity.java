/*
 * Lists the comments of one event, named by the event_id intent extra, in a pull-to-refresh list
 * with paging. Each resume or pull-down runs getData on a worker thread for page 1, and each
 * pull-up runs LoadData for the next page. Both read authid from the Userinfo preferences, fetch
 * JSON and post the parsed PingLun list to the handler, which replaces or extends pingllist on the
 * main thread and stops the list's spinners. The page counter flag is shared by both runnables and
 * the handler.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnetro.adapter.ActPingLAdapter;
import com.selnetro.entity.PingLun;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActPLActivity extends Activity implements XListView.IXListViewListener {

	private ImageView plImg;// 发表评论
	private XListView pllist;
	private ArrayList<PingLun> pingllist;
	private SharedPreferences sp;
	/**
	 * Holds the last page loaded: it is 1 after a first-page load, raised before each next-page
	 * request and lowered again if that request fails at network level.
	 */
	private int flag = 1;
	private String event_id;
	private Intent intent;
	private ActPingLAdapter apla = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		apla = null;
		pingllist = null;
		sp = null;
		event_id = null;
		intent=null;
		setContentView(R.layout.view_null);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pinglun_list);

		init();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// The first page is refetched whenever the screen comes back to the foreground, including
		// on return from EdittextPLActivity.
		new Thread(getData).start();
		
	}

	/**
	 * Stops both the refresh and load-more indicators, whichever one was active, and shows the
	 * current time as the last refresh time.
	 */
	private void onLoad() {
		pllist.stopRefresh();
		pllist.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		pllist.setRefreshTime(date);

	}

	@Override
	public void onRefresh() {
		new Thread(getData).start();
	}

	@Override
	public void onLoadMore() {
		new Thread(LoadData).start();
	}

	private void init() {

		pingllist = new ArrayList<PingLun>();
		intent = getIntent();
		event_id = intent.getStringExtra("event_id");
		plImg = (ImageView) findViewById(R.id.plImg);
		pllist = (XListView) findViewById(R.id.pinglunlist);
		pllist.setPullLoadEnable(true);
		pllist.setXListViewListener(this);
		
		plImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The event id goes under the key data, not event_id.
				Intent intent = new Intent(ActPLActivity.this,
						EdittextPLActivity.class);
				intent.putExtra("data", event_id);
				startActivity(intent);

			}
		});

	}

	public void goback(View v) {
		finish();
	}

	// 加载第一页评论
	Runnable getData = new Runnable() {

		@Override
		public void run() {
			List<PingLun> list = new ArrayList<PingLun>();
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			String path = "https://m.campus.example/events/post/index/1.json?authid=%s&event_id=%s&page=%s";
			path = String.format(path, sp.getString("authid", ""), event_id,
					"1");

			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), ActPLActivity.this);
			// The string -1 from HttpUtils.Connection counts as a network failure and is reported
			// as message 101.
			if (!result.equals("-1")) {
				try {
					JSONObject js = new JSONObject(result);
					// A code other than 100, or an empty result, sends 102; the finally block then
					// still posts the empty list as message 100, which clears the shown comments.
					if (js.getString("code").equals("100")
							&& !js.getString("result").equals("")) {
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							PingLun p = new PingLun(j
									.getString("post_id"), j
									.getString("event_id"), j
									.getString("user_id"), j
									.getString("comment"), j
									.getString("favor_count"), j
									.getString("media_url"), j
									.getString("create_time"), j
									.getString("nick_name"), j
									.getString("avatar_url"), j
									.getString("level"));
							list.add(p);
						}

					} else {
						h.sendEmptyMessage(102);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {

					// Posted whether parsing finished or threw, so a JSONException at the third
					// item still delivers the first two comments.
					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 100;
					h.sendMessage(msg);

				}
			} else {

				h.sendEmptyMessage(101);
			}

		}

	};

	// 加载下一页评论
	Runnable LoadData = new Runnable() {

		@Override
		public void run() {
			List<PingLun> list = new ArrayList<PingLun>();
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			String path = "https://m.campus.example/events/post/index/1.json?authid=%s&event_id=%s&page=%s";
			// The pre-increment asks for the next page: with flag at 1 this requests page 2 and
			// leaves flag at 2.
			path = String.format(path, sp.getString("authid", ""), event_id,
					++flag);

			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), ActPLActivity.this);
			if (!result.equals("-1")) {
				try {
					JSONObject js = new JSONObject(result);
					if (js.getString("code").equals("100")
							&& !js.getString("result").equals("")) {
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							PingLun p = new PingLun(j
									.getString("post_id"), j
									.getString("event_id"), j
									.getString("user_id"), j
									.getString("comment"), j
									.getString("favor_count"), j
									.getString("media_url"), j
									.getString("create_time"), j
									.getString("nick_name"), j
									.getString("avatar_url"), j
									.getString("level"));
							
							list.add(p);
						}

					} else {
						h.sendEmptyMessage(102);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} finally {

					Message msg = Message.obtain();
					msg.obj = list;
					msg.what = 200;
					h.sendMessage(msg);

				}

			} else {
				// Undoes the increment so the next pull-up asks for the same page again.
				flag--;
				h.sendEmptyMessage(101);
			}
		}
	};

	@SuppressWarnings("unchecked")
	private Handler h = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// onDestroy nulls pingllist, so results that arrive after the screen is gone are
			// dropped here.
			if (pingllist == null) return;
			switch (msg.what) {
			case 100:
				// A fresh first page resets paging, so the next pull-up asks for page 2.
				flag = 1;
				pingllist = (ArrayList<PingLun>) msg.obj;
				apla = new ActPingLAdapter(ActPLActivity.this);
				apla.clearDeviceList();
				apla.setDeviceList(pingllist);
				pllist.setAdapter(apla);
				onLoad();
				break;
			case 200:
				// Appends to the list already bound and passes it to the same adapter, which needs
				// an earlier message 100 to have created apla.
				pingllist.addAll((ArrayList<PingLun>) msg.obj);
				apla.setDeviceList(pingllist);
				onLoad();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_LONG).show();
				onLoad();
				break;

			case 102:
				onLoad();
				break;

			}
		};
	};

}
