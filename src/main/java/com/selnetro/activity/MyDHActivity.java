/*
 * Two-tab screen of goods: tab 0 lists exchanged items, tab 1 lists favourites, and a separate
 * request fills the balance text in been. Worker runnables fetch JSON with the stored authid,
 * build Goods objects, and post to h. Codes 100 and 300 carry a first page for tab 0 and tab 1 and
 * install a new adapter; 200 and 500 carry appended pages for the existing adapter; 600 carries
 * the balance; 101 and 404 report errors. flagNum and tempgdlist are shared by all loaders.
 * First-page loaders reset flagNum to 1 and clear tempgdlist, while load-more loaders increment
 * flagNum first and append to tempgdlist.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.MyDHAdapter;
import com.selnetro.adapter.MySCAdapter;
import com.selnetro.entity.Goods;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDHActivity extends Activity implements XListView.IXListViewListener {

	/**
	 * been shows the text returned by the money endpoint (code 600).
	 */
	private TextView been, dh, sc;
	private LinearLayout dhLin, scLin;
	/**
	 * Page number of the last page requested. For example, after the first page it is 1, so
	 * load-more asks for page=2; if that request fails it drops back to 1, so the next attempt
	 * asks for page 2 again.
	 */
	private int flagNum = 1;
	private XListView mylist;
	private ArrayList<Goods> gdlist;
	/**
	 * Accumulates every page of the current tab and is handed to h as msg.obj on each success.
	 */
	private ArrayList<Goods> tempgdlist;
	private SharedPreferences sp;
	private MyDHAdapter ba;
	private MySCAdapter ca;
	/**
	 * Chooses which loaders onRefresh and onLoadMore start. Only tab clicks change it, and it
	 * starts at 0 to match the getData thread that init launches.
	 */
	private int which = 0;// 0-兑换，1-收藏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_duihuan_list);
		init();
	}

	private void init() {
		dh = (TextView) findViewById(R.id.dh);
		sc = (TextView) findViewById(R.id.sc);
		dhLin = (LinearLayout) findViewById(R.id.dhLin);
		scLin = (LinearLayout) findViewById(R.id.scLin);
		dhLin.setOnClickListener(click);
		scLin.setOnClickListener(click);
		mylist = (XListView) findViewById(R.id.myactlist);
		mylist.setPullLoadEnable(true);
		mylist.setXListViewListener(this);
		been = (TextView) findViewById(R.id.been);
		tempgdlist = new ArrayList<Goods>();
		gdlist = new ArrayList<Goods>();
		// The list and balance requests run in parallel and may finish in either order; each
		// reports under its own codes.
		new Thread(getData) {
		}.start();
		new Thread(getMoney) {
		}.start();
	}

	public void goback(View v) {
		this.finish();
	}

	/**
	 * On success it posts the result string as 600; on a server error it posts 101. On a failed
	 * connection or bad JSON it posts nothing, so been keeps its current text.
	 */
	Runnable getMoney = new Runnable() {

		@Override
		public void run() {
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			String path = "https://m.campus.example/Market/Center/money/1.json?authid="
					+ sp.getString("authid", "");
			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), MyDHActivity.this);
			if (result != "-1") {
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {
						Message msg = Message.obtain();
						msg.what = 600;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable getData = new Runnable() {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			// sp is reassigned in every worker before authid is read twice, once for the query and
			// once for HttpUtils.Connection.
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			// first page is reloaded, so paging starts over
			flagNum = 1;
			String path = "https://m.campus.example/Market/Center/list/1.json?authid="
					+ sp.getString("authid", "") + "&page=1";
			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), MyDHActivity.this);
			if (result != "-1") {
				try {
					JSONObject j = new JSONObject(result);
					JSONArray ja;
					Goods g;
					if (j.getString("code").equals("100")) {
						// Cleared before parsing so the list holds page 1 only.
						tempgdlist.clear();
						ja = j.getJSONArray("result");
						JSONObject json;
						for (int i = 0; i < ja.length(); i++) {
							json = ja.getJSONObject(i);
							// Only the first entry of the comma-separated picture list is kept:
							// "a.jpg,b.jpg" yields "a.jpg". This tab passes "status" as an eighth
							// argument; the favourites loaders use the seven-argument constructor
							// without it.
							g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list").split(",")[0],
									json.getString("catalog_id"),
									json.getString("catalog_name"),
									json.getString("price"),
									json.getString("create_time"),
									json.getString("status"));
							tempgdlist.add(g);
						}
						Message msg = Message.obtain();
						msg.what = 100;
						msg.obj = tempgdlist;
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
	 * Favourites counterpart of getData: a different endpoint, no "status" field, and success
	 * posted as 300.
	 */
	Runnable getDataSc = new Runnable() {

		@SuppressWarnings("unchecked")
		@Override
		public void run() {
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			// first page is reloaded, so paging starts over
			flagNum = 1;
			String path = "https://m.campus.example/Market/Watch/index/1.json?authid="
					+ sp.getString("authid", "") + "&page=1";
			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), MyDHActivity.this);
			if (result != "-1") {
				try {
					JSONObject j = new JSONObject(result);
					JSONArray ja;
					Goods g;
					if (j.getString("code").equals("100")) {
						tempgdlist.clear();
						ja = j.getJSONArray("result");
						JSONObject json;
						for (int i = 0; i < ja.length(); i++) {
							json = ja.getJSONObject(i);
							g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list").split(",")[0],
									json.getString("catalog_id"),
									json.getString("catalog_name"),
									json.getString("price"),
									json.getString("create_time"));
							tempgdlist.add(g);
						}
						Message msg = Message.obtain();
						msg.what = 300;
						msg.obj = tempgdlist;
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
	 * Created on the main thread, so its cases run on the UI thread.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				onLoad();
				// A new MyDHAdapter replaces whatever adapter the list showed, including the
				// favourites one.
				gdlist = (ArrayList<Goods>) msg.obj;
				ba = new MyDHAdapter(MyDHActivity.this);
				ba.clearDeviceList();
				ba.setDeviceList(gdlist);
				mylist.setAdapter(ba);
				break;
			case 101:
				onLoad();
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 404:
				onLoad();
				Toast.makeText(getApplicationContext(), "网络错误",
						Toast.LENGTH_SHORT).show();
				break;
			// Reuses ba instead of creating an adapter. onLoadMore starts getLoad only after ba
			// exists, so ba is non-null here.
			case 200:
				gdlist = (ArrayList<Goods>) msg.obj;
				ba.setDeviceList(gdlist);
				onLoad();
				break;
			case 300:
				onLoad();
				gdlist = (ArrayList<Goods>) msg.obj;
				ca = new MySCAdapter(MyDHActivity.this);
				ca.clearDeviceList();
				ca.setDeviceList(gdlist);
				mylist.setAdapter(ca);
				break;
			// Reuses ca; onLoadMore starts getLoadSC only once ca exists.
			case 500:
				gdlist = (ArrayList<Goods>) msg.obj;
				ca.setDeviceList(gdlist);
				onLoad();
				break;
			case 600:
				// Updates the balance text only; it does not call onLoad because no list refresh
				// depends on it.
				been.setText(msg.obj.toString());
				break;
			default:
				break;
			}
		};
	};

	private void onLoad() {
		mylist.stopRefresh();
		mylist.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mylist.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// A refresh always reloads page 1 of the active tab, which resets flagNum.
		if (which == 0) {
			new Thread(getData) {
			}.start();
		} else {
			new Thread(getDataSc) {
			}.start();
		}
	}

	@Override
	public void onLoadMore() {
		if (which == 0) {
			// Before the tab's first page has produced an adapter, load-more falls back to the
			// first-page loader, so 200 or 500 never reach a null adapter.
			new Thread(ba == null ? getData : getLoad) {
			}.start();
		} else {
			new Thread(ca == null ? getDataSc : getLoadSC) {
			}.start();
		}
	}

	Runnable getLoad = new Runnable() {
		@Override
		public void run() {
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			String path = "https://m.campus.example/Market/Center/list/1.json?authid="
					+ sp.getString("authid", "") + "&page=" + (++flagNum);
			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), MyDHActivity.this);
			if (result != "-1") {
				try {
					JSONObject j = new JSONObject(result);
					JSONArray ja;
					Goods g;
					if (j.getString("code").equals("100")) {
						ja = j.getJSONArray("result");
						JSONObject json;
						for (int i = 0; i < ja.length(); i++) {
							json = ja.getJSONObject(i);
							g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list").split(",")[0],
									json.getString("catalog_id"),
									json.getString("catalog_name"),
									json.getString("price"),
									json.getString("create_time"),
									json.getString("status"));
							// Appends without clearing, so the message carries every page loaded
							// so far.
							tempgdlist.add(g);
						}
						Message msg = Message.obtain();
						msg.what = 200;
						msg.obj = tempgdlist;
						h.sendMessage(msg);
					} else {
						// Undoes the increment so the next load-more retries the same page; the
						// same happens on a JSON error and a failed connection.
						flagNum--;
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flagNum--;
					h.sendEmptyMessage(404);
				}
			} else {
				flagNum--;
				h.sendEmptyMessage(404);
			}
		}
	};
	/**
	 * Favourites counterpart of getLoad, posting 500 on success.
	 */
	Runnable getLoadSC = new Runnable() {
		@Override
		public void run() {
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			String path = "https://m.campus.example/Market/Watch/index/1.json?authid="
					+ sp.getString("authid", "") + "&page=" + (++flagNum);
			String result = HttpUtils.Connection(path,
					sp.getString("authid", ""), MyDHActivity.this);
			if (result != "-1") {
				try {
					JSONObject j = new JSONObject(result);
					JSONArray ja;
					Goods g;
					if (j.getString("code").equals("100")) {
						ja = j.getJSONArray("result");
						JSONObject json;
						for (int i = 0; i < ja.length(); i++) {
							json = ja.getJSONObject(i);
							g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list").split(",")[0],
									json.getString("catalog_id"),
									json.getString("catalog_name"),
									json.getString("price"),
									json.getString("create_time"));
							tempgdlist.add(g);
						}
						Message msg = Message.obtain();
						msg.what = 500;
						msg.obj = tempgdlist;
						h.sendMessage(msg);
					} else {
						flagNum--;
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flagNum--;
					h.sendEmptyMessage(404);
				}
			} else {
				flagNum--;
				h.sendEmptyMessage(404);
			}
		}
	};
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each tab click restyles both tabs, records the tab in which, and reloads that tab's
			// first page.
			switch (v.getId()) {
			case R.id.dhLin:
				which = 0;
				dhLin.setBackgroundResource(R.drawable.ac_left_borders);
				scLin.setBackgroundResource(R.drawable.ac_right_border);
				dh.setTextColor(Color.WHITE);
				sc.setTextColor(getResources().getColor(R.color.red_r));
				new Thread(getData) {
				}.start();
				break;
			case R.id.scLin:
				which = 1;
				dhLin.setBackgroundResource(R.drawable.ac_left_border);
				scLin.setBackgroundResource(R.drawable.ac_right_borders);
				dh.setTextColor(getResources().getColor(R.color.red_r));
				sc.setTextColor(Color.WHITE);
				new Thread(getDataSc) {
				}.start();
				break;

			default:
				break;
			}
		}
	};

	public void toBeen(View v) {
		// Stores 2 in the static MainActivity.currentPage before closing this screen.
		MainActivity.currentPage = 2;
		this.finish();
	}
}
