/*
 * Shows one shop item's web page in a WebView, but only after the stored authid has been checked
 * with the server. init reads the relative url and the item_id from the launching intent and sets
 * up progress and link handling. It then runs run on a new thread, which checks the authid and
 * posts 100 or 404 to handler h. On 100 the handler builds the full page address, syncs the
 * session cookie for it and loads the page. On 404 it toasts an error and closes.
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
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class ShopActivity extends Activity {

	private WebView webShow;
	private SharedPreferences sp;
	private ProgressBar pb;
	private Intent intent;
	private String url;
	private String item_id;

	Thread t;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After destruction, replaces the shop layout with view_null, so the old view tree,
		// including the WebView, leaves the window.
		setContentView(R.layout.view_null);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_layout);
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		webShow = (WebView) findViewById(R.id.webShow);
		// 获取sharedpreferences对象
		sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
		pb = (ProgressBar) findViewById(R.id.pb);
		intent = getIntent();
		url = intent.getStringExtra("url");
		item_id = intent.getStringExtra("item_id");
		webShow.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				pb.setProgress(newProgress * 100);
				// The bar is hidden only once loading reports 100; any partial progress keeps it
				// visible.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}

			}
		});

		webShow.getSettings().setJavaScriptEnabled(true);
		webShow.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				// Result pages report the outcome through campus_app URLs, matched as substrings
				// anywhere in the link. Success and error each open their result screen and close
				// this one; expired only toasts and closes.
				if (url.indexOf("campus_app://success") >= 0) {
					Intent intent = new Intent(ShopActivity.this,
							BeenResultOKActivity.class);
					startActivity(intent);
					finish();
				} else if (url.indexOf("campus_app://error") >= 0) {
					Intent intent = new Intent(ShopActivity.this,
							BeenResultNOActivity.class);
					startActivity(intent);
					finish();
				} else if (url.indexOf("campus_app://expired") >= 0) {
					Toast.makeText(getApplicationContext(),
							"抱歉,您在此页面停留时间过长！请返回后重新操作。", 1000).show();
					finish();
				}
				// Returning true means the WebView does not navigate on its own; pages change only
				// through the loadUrl call above.
				return true;
			}
		});
		t = new Thread(run) {

		};
		t.start();
	}

	public void goback(View v) {
		finish();
	}

	Runnable run = new Runnable() {
		public void run() {
			// 获取sharedpreferences对象
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			String strUrlPath = "https://m.campus.example/account/login/checkauthid/authid/"
					+ sp.getString("authid", "") + "/1.json";
			String result = HttpUtils.Connection(strUrlPath,
					sp.getString("authid", ""), ShopActivity.this);
			// Only the exact text "-1" counts as a failed check; any other response leads to
			// loading the page.
			if (!result.equals("-1")) {
				h.sendEmptyMessage(100);
			} else {
				h.sendEmptyMessage(404);
			}
		};
	};

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
				String path="";
				// indexOf("?") > 0 means url already has a query, so item_id is joined with &. For
				// example, "/shop/buy?x=1" gives "…/shop/buy?x=1&item_id=7", while "/shop/buy"
				// gives "…/shop/buy?item_id=7".
				if (url.indexOf("?") > 0) {
					path = "https://m.campus.example" + url + "&item_id=" + item_id;
				} else {
					path = "https://m.campus.example" + url + "?item_id=" + item_id;
				}
				// The cookie is set for this exact path before loadUrl, so the first request
				// already carries the session.
				HttpUtils.synCookies(ShopActivity.this, path,
						sp.getString("authid", ""));
				webShow.loadUrl(path);
			} else if (msg.what == 404) {
				Toast.makeText(ShopActivity.this, "网络错误", 1500).show();
				finish();
			}
		}
	};
}
