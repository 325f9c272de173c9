/*
 * Loads the page named by the intent's "url" extra in a WebView with JavaScript on, keeps followed
 * links inside that WebView, and shows a progress bar until a load reaches 100.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 广告网页（首页banner、微豆广告的http链接）
 */
public class InfoActivity extends Activity {
	private WebView webShow;
	private ProgressBar pb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_layout);
		webShow = (WebView) findViewById(R.id.webShow);
		pb = (ProgressBar) findViewById(R.id.pb);
		webShow.getSettings().setJavaScriptEnabled(true);
		// Returning true after loadUrl keeps the system from opening links in another app.
		webShow.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webShow.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb.setProgress(newProgress * 100);
				// Hidden for good at 100, so later page loads inside the view show no progress.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
			}
		});
		webShow.loadUrl(getIntent().getStringExtra("url"));
	}

	public void goback(View v) {
		finish();
	}
}
