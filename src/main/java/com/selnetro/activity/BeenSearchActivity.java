/*
 * Searches goods by a typed keyword and shows the matches in a grid that supports pull-to-refresh
 * and paged loading. A search tap URL-encodes the text into valText and runs getGoods on a worker
 * thread, which fetches page 1; a footer pull runs LoadGoods, which fetches the next page. Both
 * runnables parse the JSON into Goods, fill the shared tempgdlist and post it to handler, which
 * updates the grid and the refresh view on the UI thread. The field page tracks the last page
 * fetched and is shared by LoadGoods and handler.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.BeenAdapter;
import com.selnetro.entity.Goods;
import com.selnetro.net.HttpUtils;
import com.selnetro.view.PullToRefreshView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeenSearchActivity extends Activity implements
		PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private EditText val;
	/**
	 * Query text after URL encoding; written on the UI thread by the search tap and read by both
	 * worker runnables when building the request URL.
	 */
	private String valText = "";
	private GridView gridlist;
	private PullToRefreshView mPullToRefreshView;
	/**
	 * List the workers fill and pass to handler: getGoods clears it first, LoadGoods appends to
	 * it, so after loading more it holds every page fetched so far.
	 */
	private ArrayList<Goods> tempgdlist;
	private ArrayList<Goods> gdlist;
	private BeenAdapter beenAdapter;
	private SharedPreferences prefs;
	private TextView search;
	private TextView noGoods;
	/**
	 * Number of the last page loaded; LoadGoods increments it before requesting and decrements it
	 * on any failure, so a failed page is requested again on the next pull.
	 */
	private int page=1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.been_search_layout);
		init();
	}

	private void init() {
		val = (EditText) findViewById(R.id.val);
		gridlist = (GridView) findViewById(R.id.gridview);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		search = (TextView) findViewById(R.id.search);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		tempgdlist = new ArrayList<Goods>();
		gdlist = new ArrayList<Goods>();
		noGoods = (TextView) findViewById(R.id.noGoods);
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				valText = val.getText().toString();
				try {
					// Encoded so the keyword can go into the query string of the search URL.
					valText = URLEncoder.encode(valText, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				if (valText.equals("")) {
					Toast.makeText(getApplicationContext(), "请填写完整信息后搜索",
							Toast.LENGTH_SHORT).show();
				} else {
					// The request runs off the UI thread; results come back only through handler.
					new Thread(getGoods) {
					}.start();
				}
			}
		});
	}

	public void goback(View v) {
		finish();
	}

	Runnable getGoods = new Runnable() {
		public void run() {
			prefs = getSharedPreferences("Userinfo", MODE_PRIVATE);
			// A new search always starts from page 1.
			String path = "https://m.market.example/Market/Detail/search/page/1.json?authid=%s&val=%s";
			path = String.format(path, prefs.getString("authid", ""), valText);
			String result = HttpUtils.Connection(path,
					prefs.getString("authid", ""), BeenSearchActivity.this);
			if (result != "-1") {// 当返回信息正确的时候
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {// 返回结果代码
						// Cleared so a new search replaces, rather than extends, the previous
						// results.
						tempgdlist.clear();
						JSONArray ja = j.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.getJSONObject(i);
							Goods g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list"),
									json.getString("catalog_id"),
									json.getString("catalog_name"),
									json.getString("price"));
							tempgdlist.add(g);
						}

						Message msg = Message.obtain();
						// Code 100 tells handler this is a first-page result to show in a new
						// adapter.
						msg.what = 100;
						msg.obj = tempgdlist;
						handler.sendMessage(msg);
					} else {// 操作出错
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						handler.sendMessage(msg);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(101, "网络错误"));
				}
			} else {
				handler.sendMessage(handler.obtainMessage(101, "网络错误"));
			}
		}
	};

	Runnable LoadGoods = new Runnable() {
		public void run() {
			prefs = getSharedPreferences("Userinfo", MODE_PRIVATE);
			String path = "https://m.market.example/Market/Detail/search/page/%s.json?authid=%s&val=%s";
			// Pre-increment: with page at 1, this requests page 2 and leaves page at 2.
			path = String.format(path, ++page,
					prefs.getString("authid", ""), valText);
			String result = HttpUtils.Connection(path,
					prefs.getString("authid", ""), BeenSearchActivity.this);
			if (result != "-1") {// 当返回信息正确的时候
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {// 返回结果代码
						JSONArray ja = j.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.getJSONObject(i);
							Goods g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list"),
									json.getString("catalog_id"),
									json.getString("catalog_name"),
									json.getString("price"));
							// Appends to the same list, so the message below carries all loaded
							// pages, not just the new one.
							tempgdlist.add(g);
						}

						Message msg = Message.obtain();
						msg.what = 200;
						msg.obj = tempgdlist;
						handler.sendMessage(msg);
					} else {// 操作出错
						// Undoes the increment above so the page counter stays on the last page
						// that actually loaded.
						page--;
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						handler.sendMessage(msg);

					}
				} catch (JSONException e) {
					e.printStackTrace();
					page--;
					handler.sendMessage(handler.obtainMessage(101, "网络错误"));
				}
			} else {
				page--;
				handler.sendMessage(handler.obtainMessage(101, "网络错误"));
			}
		}
	};
	/**
	 * Handles worker results on the UI thread: 100 shows a new search result, 200 refreshes the
	 * grid with more pages, 101 shows an error text as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				page=1;
				gdlist = (ArrayList<Goods>) msg.obj;
				// An empty first page hides the grid and shows the no-goods label instead.
				if (gdlist.size() == 0) {
					mPullToRefreshView.setVisibility(View.GONE);
					noGoods.setVisibility(View.VISIBLE);
				} else {
					mPullToRefreshView.setVisibility(View.VISIBLE);
					noGoods.setVisibility(View.GONE);
					// A new adapter per search; case 200 relies on this adapter already existing.
					beenAdapter = new BeenAdapter(BeenSearchActivity.this);
					beenAdapter.clearDeviceList();
					beenAdapter.setDeviceList(gdlist);
					gridlist.setAdapter(beenAdapter);
					mPullToRefreshView.onHeaderRefreshComplete();
				}

				break;

			//添加商品
			case 200:
				gdlist = (ArrayList<Goods>) msg.obj;
				beenAdapter.setDeviceList(gdlist);
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				// Ends the footer loading state so the user can pull again after an error.
				mPullToRefreshView.onFooterRefreshComplete();
				break;
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		// Stamps the header label with the current time in the format above.
		mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + date);
		// With no adapter yet (no non-empty search shown), a footer pull runs a fresh first-page
		// search instead of loading the next page.
		new Thread(beenAdapter == null ? getGoods : LoadGoods) {
		}.start();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mPullToRefreshView.onHeaderRefreshComplete("最近更新:" + date);
		// A header pull always reloads from page 1 with the current valText.
		new Thread(getGoods) {
		}.start();
	}

}
