/*
 * Checks on a worker thread whether the stored authid is still accepted, then either opens the
 * sign-in page in a WebView or shows a network error and closes. onCreate reads the "Userinfo"
 * preferences and starts the runnable. The runnable reports the outcome to the handler h as
 * message 100 or 101. All view work happens in h, on the main thread.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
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

/**
 * 每日签到页面
 */
public class FirstLoginActivity extends Activity {
	private WebView webShow;
	private SharedPreferences sp;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstlogin_layout);
		webShow = (WebView) findViewById(R.id.webShow);
		pb = (ProgressBar) findViewById(R.id.pb);
		sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
		// Runs only after sp is assigned, because the runnable reads authid from it at once.
		new Thread(run).start();
	}

	Runnable run = new Runnable() {
		@Override
		public void run() {
			String uriAPI = "https://m.selnetro.com/account/login/checkauthid/authid/" + sp.getString("authid", "") + "/1.json";
			String result = HttpUtils.Connection(uriAPI, sp.getString("authid", ""), FirstLoginActivity.this);
			// Only the exact string "-1" counts as failure; any other result, including an empty
			// one, counts as success.
			if (!result.equals("-1")) {
				h.sendEmptyMessage(100);
			} else {
				h.sendEmptyMessage(101);
			}
		}
	};

	/**
	 * Created as a field while the activity is constructed, so it is bound to the main thread's
	 * looper and exists before onCreate starts the worker.
	 */
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				webShow.getSettings().setJavaScriptEnabled(true);
				webShow.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						view.loadUrl(url);
						return true;
					}
				});
				webShow.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int progress) {
						pb.setProgress(progress * 100);
						// The bar is hidden once progress reaches 100 and is never shown again for
						// later pages.
						if (progress == 100) {
							pb.setVisibility(View.GONE);
						}
					}
				});
				// The stored authid is handed to HttpUtils.synCookies for the page before the page
				// is loaded.
				HttpUtils.synCookies(FirstLoginActivity.this, "https://m.selnetro.com/Sign/Index/index.html", sp.getString("authid", ""));
				webShow.loadUrl("https://m.selnetro.com/Sign/Index/index.html");
			} else {
				Toast.makeText(FirstLoginActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				// On failure there is nothing to show, so the screen closes after the toast.
				finish();
			}
		}
	};

	public void goback(View v) {
		finish();
	}
}
