/*
 * Shows a pull-to-refresh list of Watch records fetched from one of two account endpoints, chosen
 * by the "isListOrFuns" intent extra. A worker thread runs getList or getFuns, which fetch JSON
 * with the stored authid and parse each entry into a Watch. They post the outcome to h as code 100
 * (parsed list), 101 (server message) or 404 (connection or parse failure). On the UI thread, h
 * dismisses the loading dialog, installs a fresh MyCountAdapter on success, and calls onLoad to
 * end the list's indicators. Pulling to refresh repeats the same fetch.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.MyCountAdapter;
import com.selnetro.entity.Watch;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCountActivity extends Activity implements XListView.IXListViewListener {

	private AlertDialog dialog;
	private int flag = 1;
	private SharedPreferences sp;
	private String authid;
	/**
	 * Reused by every fetch: a successful parse clears it first, so a refresh replaces the entries
	 * instead of appending to them. The same instance is then passed to h as msg.obj.
	 */
	private ArrayList<Watch> templist;
	private XListView list;
	private Intent intent;
	private TextView title;
	/**
	 * Read once in init. "0" selects the watch-list endpoint and any other value selects the fans
	 * endpoint. Both init and onRefresh call equals on it, so the extra must be present or a
	 * NullPointerException is thrown.
	 */
	private String isListOrFuns;
	private MyCountAdapter mca;
	private ArrayList<Watch> wlist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this call precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cout_layout);
		dialog = new AlertDialog();
		// Opens the loading dialog before the first fetch; every case that h handles dismisses it
		// again.
		dialog.getDialog(this);
		init();
	}

	public void goback(View v) {
		this.finish();
	}

	private void init() {
		templist = new ArrayList<Watch>();
		wlist = new ArrayList<Watch>();
		title = (TextView) findViewById(R.id.title);
		sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
		// Falls back to an empty string when nothing was stored; the value goes both into the
		// query string and to HttpUtils.Connection.
		authid = sp.getString("authid", "");
		intent = getIntent();
		list = (XListView) findViewById(R.id.list);
		// Pull-to-load is enabled, but onLoadMore fetches nothing and only closes the indicator.
		list.setPullLoadEnable(true);
		list.setXListViewListener(this);
		isListOrFuns = intent.getStringExtra("isListOrFuns");
		if (isListOrFuns.equals("0")) {
			title.setText("我的关注");
			new Thread(getList) {
			}.start();
		} else {
			title.setText("我的粉丝");
			new Thread(getFuns) {
			}.start();
		}
	}

	@SuppressWarnings("unchecked")
	Runnable getList = new Runnable() {
		@Override
		public void run() {
			String path = "https://m.campus.example/Account/Watch/list/1.json?authid=" + authid;
			// Runs on the worker thread; results reach the views only through messages to h.
			String result = HttpUtils.Connection(path, authid,
					MyCountActivity.this);
			// "-1" marks a failed connection, which is reported as 404.
			if (result != "-1") {
				JSONObject j;
				try {
					j = new JSONObject(result);
					JSONArray js;
					// Only code "100" is success; for any other code the "result" field holds text
					// that h shows as a toast.
					if (j.getString("code").equals("100")) {
						templist.clear();
						js = j.getJSONArray("result");
						for (int i = 0; i < js.length(); i++) {
							JSONObject jo = js.getJSONObject(i);
							// Every field is read with getString, so one missing key throws
							// JSONException, drops the whole list, and reports 404.
							Watch w = new Watch(jo.getString("watch_id"),
									jo.getString("user_id"),
									jo.getString("target_id"),
									jo.getString("enable"),
									jo.getString("create_time"),
									jo.getString("nick_name"),
									jo.getString("sex"),
									jo.getString("avatar_url"),
									jo.getString("level"),
									jo.getString("certification"),
									jo.getString("school_name"));
							templist.add(w);
						}
						Message msg = Message.obtain();
						msg.what = 100;
						msg.obj = templist;
						h.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.sendEmptyMessage(404);
				}
			} else {
				h.sendEmptyMessage(404);
			}
		}
	};

	@SuppressWarnings("unchecked")
	Runnable getFuns = new Runnable() {
		@Override
		public void run() {
			String path = "https://m.campus.example/Account/Watch/funs/1.json?authid=" + authid;
			String result = HttpUtils.Connection(path, authid,
					MyCountActivity.this);
			if (result != "-1") {
				JSONObject j;
				try {
					j = new JSONObject(result);
					JSONArray js;
					if (j.getString("code").equals("100")) {
						templist.clear();
						js = j.getJSONArray("result");
						for (int i = 0; i < js.length(); i++) {
							JSONObject jo = js.getJSONObject(i);
							Watch w = new Watch(jo.getString("watch_id"),
									jo.getString("user_id"),
									jo.getString("target_id"),
									jo.getString("enable"),
									jo.getString("create_time"),
									jo.getString("nick_name"),
									jo.getString("sex"),
									jo.getString("avatar_url"),
									jo.getString("level"),
									jo.getString("certification"),
									jo.getString("school_name"));
							templist.add(w);
						}
						Message msg = Message.obtain();
						msg.what = 100;
						msg.obj = templist;
						h.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.sendEmptyMessage(404);
				}
			} else {
				h.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				dialog.dissDialog();
				wlist = (ArrayList<Watch>) msg.obj;
				// A new adapter is built on each success and replaces the previous one in the
				// list.
				mca = new MyCountAdapter(MyCountActivity.this);
				mca.clearDeviceList();
				mca.setDeviceList(wlist);
				list.setAdapter(mca);
				onLoad();
				break;
			case 101:
				dialog.dissDialog();
				onLoad();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 404:
				dialog.dissDialog();
				onLoad();
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Closes both refresh and load-more indicators and stamps the current time, with four spaces
	 * between the date and the time.
	 */
	private void onLoad() {
		list.stopRefresh();
		list.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		list.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Reopens the loading dialog so that h's dismissal has something to close.
		dialog.getDialog(this);
		if (isListOrFuns.equals("0")) {
			new Thread(getList) {
			}.start();
		} else {
			new Thread(getFuns) {
			}.start();
		}
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

}
