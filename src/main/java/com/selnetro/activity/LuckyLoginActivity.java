/*
 * Checks the stored authid with the server on a background thread when the screen opens. On a "-1"
 * reply it shows a network-error toast and closes. Any other reply sends message 100 to h. The
 * handler then enables JavaScript and keeps link navigation inside the WebView. It also drives the
 * progress bar, syncs the authid cookie and loads the lucky-draw page.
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

import java.util.HashMap;
import java.util.Map;

public class LuckyLoginActivity extends Activity {
	private WebView webShow;
	private SharedPreferences sp;
	private ProgressBar pb;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		pb=null;
		sp=null;
		webShow=null;
		setContentView(R.layout.view_null);
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lucky_layout);
		super.onCreate(savedInstanceState);
		init();
	}
	private void init() {
		webShow=(WebView) findViewById(R.id.webShow);
		sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
		pb=(ProgressBar) findViewById(R.id.pb);
		// The check does network I/O, so it runs off the main thread; the web view is only
		// configured after h receives 100.
		new Thread(run){
		}.start();
	}
	Runnable run=new Runnable(){
		@Override
		public void run() {
			sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			Map<String,String> datas = new HashMap<String, String>();
			datas.put("authid", sp.getString("authid",""));
			// The authid goes into the path and is also handed to HttpUtils.Connection.
			String uriAPI = "https://m.selnetro.com/account/login/checkauthid/authid/"+sp.getString("authid","")+"/1.json";
			String result = HttpUtils.Connection(uriAPI,sp.getString("authid", ""),LuckyLoginActivity.this);
			// Any reply other than "-1" counts as success; its body is not inspected.
			if(!result.equals("-1"))
			{
				h.sendEmptyMessage(100);
			}
			else
			{
				// a Toast needs the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(LuckyLoginActivity.this, "网络错误", 1500).show(); 
						finish();
					}
				});
			}
		}
		
	};
		private Handler h=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Skips a message that arrives after onDestroy has set webShow to null.
				if(webShow==null) return;
				if(msg.what==100){
					webShow.getSettings().setJavaScriptEnabled(true);  
					// Loading the URL in the same view and returning true keeps every followed
					// link inside this WebView.
					webShow.setWebViewClient(new WebViewClient(){
			            @Override
			            public boolean shouldOverrideUrlLoading(WebView view, String url) { 
			                view.loadUrl(url);  
			                return true;  
			            }  
			        });  
					webShow.setWebChromeClient(new WebChromeClient(){
	                    @Override
	                    public void onProgressChanged(WebView view,int progress){
	                        // The 0–100 progress is multiplied by 100 before it reaches the bar,
	                        // e.g. 50 becomes 5000; the bar is hidden once the page reports 100.
	                        pb.setProgress(progress*100);
	                        if(progress==100){
	                        	pb.setVisibility(ProgressBar.GONE);
	                        }
	                    }
	                });
					// Cookies are synced before loadUrl so that the first request for the page
					// already carries the session for this authid.
					HttpUtils.synCookies(LuckyLoginActivity.this, "https://m.selnetro.com/LuckyDraw/Index/index.html", sp.getString("authid", ""));
					webShow.loadUrl("https://m.selnetro.com/LuckyDraw/Index/index.html");
				}
			}
			
		};
	public void goback(View v){
		finish();
	}
}
