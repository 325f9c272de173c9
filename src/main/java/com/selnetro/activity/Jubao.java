/*
 * Lets the user pick one of seven reason rows and post it to the server as a report. Tapping a row
 * turns that row's label red, turns the others black, and stores the row's fixed label in content.
 * The save button is refused while content is still empty. Otherwise it disables itself and runs
 * submit on a new thread. That thread posts the authid, the intent's "data" extra and the chosen
 * label, then reports back through h. The handler either closes the screen on success, or shows
 * the error and re-enables save.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.selnetro.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Jubao extends Activity{
	/**
	 * The seven labels are recoloured together so that only the last tapped row shows the red
	 * highlight; save is the submit button and stays disabled while a request is in flight.
	 */
	private TextView qtText,cxgzhText,qqText,zzyyText,eyyxText,sqText,zpText,save;
	private LinearLayout qt,cxgzh,qq,zzyy,sq,zp,eyyx;
	/**
	 * Starts as "" so the save handler can tell that no row has been tapped yet; each tap
	 * overwrites it, so the last tap wins.
	 */
	private String content="";
	private SharedPreferences sp;
	private Intent intent;
	/**
	 * Both come from the launching intent: tagname is the form key under which the intent's "data"
	 * extra is sent, and tag fills the single %s in the endpoint path.
	 */
	private String tagname,tag;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		qtText=null;
		cxgzhText=null;
		qqText=null;
		zzyyText=null;
		eyyxText=null;
		sqText=null;
		zpText=null;
		qt=null;
		cxgzh=null;
		qq=null;
		zzyy=null;
		eyyx=null;
		sq=null;
		zp=null;
		content=null;
		save=null;
		sp=null;
		intent=null;
		tagname=null;
		tag=null;
		setContentView(R.layout.view_null);
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content view is set, so it comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jubao_layout);
		init();
	}
	private void init() {
		intent=getIntent();
		zp=(LinearLayout) findViewById(R.id.zp);
		sq=(LinearLayout) findViewById(R.id.sq);
		eyyx=(LinearLayout) findViewById(R.id.eyyx);
		zzyy=(LinearLayout) findViewById(R.id.zzyy);
		qq=(LinearLayout) findViewById(R.id.qq);
		cxgzh=(LinearLayout) findViewById(R.id.cxgzh);
		qt=(LinearLayout) findViewById(R.id.qt);
		zpText=(TextView) findViewById(R.id.zpText);
		sqText=(TextView) findViewById(R.id.sqText);
		eyyxText=(TextView) findViewById(R.id.eyyxText);
		zzyyText=(TextView) findViewById(R.id.zzyyText);
		qqText=(TextView) findViewById(R.id.qqText);
		cxgzhText=(TextView) findViewById(R.id.cxgzhText);
		qtText=(TextView) findViewById(R.id.qtText);
		save=(TextView) findViewById(R.id.save);
		zp.setOnClickListener(click);
		sq.setOnClickListener(click);
		eyyx.setOnClickListener(click);
		zzyy.setOnClickListener(click);
		qq.setOnClickListener(click);
		cxgzh.setOnClickListener(click);
		qt.setOnClickListener(click);
		// Read once here but only used later by submit on the worker thread; if either extra is
		// absent the value is null.
		tagname=intent.getStringExtra("tagname");
		tag=intent.getStringExtra("tag");
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(content.equals("")){
					Toast.makeText(getApplicationContext(), "请选择举报原因后点击确定", Toast.LENGTH_LONG).show();
				}else{
					// Disabling before the thread starts stops a second tap from posting a
					// duplicate report; only the 301 path turns it back on, because success
					// finishes the activity.
					save.setEnabled(false);
					new Thread(submit){
					}.start();
				}
			}
		});
	}
	/**
	 * Runs off the main thread and never touches views itself: it sends h a 300 message carrying
	 * the server's result text on success, or a 301 message carrying either that text or a fixed
	 * network-error string.
	 */
	Runnable submit=new Runnable(){

		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			Map<String,String> datas = new HashMap<String, String>();
			sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			datas.put("authid", sp.getString("authid",""));
			datas.put(tagname, intent.getStringExtra("data"));
			datas.put("comment", content);
			// The %s is replaced by tag, so the same template serves whichever kind of item the
			// caller passed in.
			String uriAPI = "https://m.selnetro.com/%s/tipoff/index/1.json";
			String response=HttpUtils.submitPostData(String.format(uriAPI, tag), datas,"utf-8",Jubao.this);
			// A reply of "-1" from HttpUtils.submitPostData is treated as a failed request and
			// reported as a network error.
			if(!"-1".equals(response)){
				try {
					JSONObject j=new JSONObject(response);
					// Only the code "100" counts as success; any other code passes the server's
					// own result message through to the 301 toast.
					if(j.getString("code").equals("100")){
						Message msg = Message.obtain();
						msg.obj = j.getString("result");
						msg.what = 300;
						h.sendMessage(msg); 
					}else{
						Message msg = Message.obtain();
						msg.obj = j.getString("result");
						msg.what = 301;
						h.sendMessage(msg); 
					}
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks code or result, ends here and is
					// shown as the same network error.
					e.printStackTrace();
					h.sendMessage(h.obtainMessage(301, "网络错误"));
				}
			}else{
				h.sendMessage(h.obtainMessage(301, "网络错误"));
			}
		}
		
	};
	/**
	 * Each case sets all seven colours, not only the tapped one, so the previous highlight is
	 * cleared without tracking which row was selected before.
	 */
	OnClickListener click=new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zp:
				zpText.setTextColor(getResources().getColor(R.color.red_r));
				sqText.setTextColor(Color.BLACK);
				eyyxText.setTextColor(Color.BLACK);
				zzyyText.setTextColor(Color.BLACK);
				qqText.setTextColor(Color.BLACK);
				cxgzhText.setTextColor(Color.BLACK);
				qtText.setTextColor(Color.BLACK);
				content="诈骗";
				break;
			case R.id.sq:
				zpText.setTextColor(Color.BLACK);
				sqText.setTextColor(getResources().getColor(R.color.red_r));
				eyyxText.setTextColor(Color.BLACK);
				zzyyText.setTextColor(Color.BLACK);
				qqText.setTextColor(Color.BLACK);
				cxgzhText.setTextColor(Color.BLACK);
				qtText.setTextColor(Color.BLACK);
				content="色情";
				break;
			case R.id.eyyx:
				zpText.setTextColor(Color.BLACK);
				sqText.setTextColor(Color.BLACK);
				eyyxText.setTextColor(getResources().getColor(R.color.red_r));
				zzyyText.setTextColor(Color.BLACK);
				qqText.setTextColor(Color.BLACK);
				cxgzhText.setTextColor(Color.BLACK);
				qtText.setTextColor(Color.BLACK);
				content="恶意营销";
				break;
			case R.id.zzyy:
				zpText.setTextColor(Color.BLACK);
				sqText.setTextColor(Color.BLACK);
				eyyxText.setTextColor(Color.BLACK);
				zzyyText.setTextColor(getResources().getColor(R.color.red_r));
				qqText.setTextColor(Color.BLACK);
				cxgzhText.setTextColor(Color.BLACK);
				qtText.setTextColor(Color.BLACK);
				content="政治谣言";
				break;
			case R.id.qq:
				zpText.setTextColor(Color.BLACK);
				sqText.setTextColor(Color.BLACK);
				eyyxText.setTextColor(Color.BLACK);
				zzyyText.setTextColor(Color.BLACK);
				qqText.setTextColor(getResources().getColor(R.color.red_r));
				cxgzhText.setTextColor(Color.BLACK);
				qtText.setTextColor(Color.BLACK);
				content="侵权";
				break;
			case R.id.cxgzh:
				zpText.setTextColor(Color.BLACK);
				sqText.setTextColor(Color.BLACK);
				eyyxText.setTextColor(Color.BLACK);
				zzyyText.setTextColor(Color.BLACK);
				qqText.setTextColor(Color.BLACK);
				cxgzhText.setTextColor(getResources().getColor(R.color.red_r));
				qtText.setTextColor(Color.BLACK);
				content="抄袭公众号";
				break;
			case R.id.qt:
				zpText.setTextColor(Color.BLACK);
				sqText.setTextColor(Color.BLACK);
				eyyxText.setTextColor(Color.BLACK);
				zzyyText.setTextColor(Color.BLACK);
				qqText.setTextColor(Color.BLACK);
				cxgzhText.setTextColor(Color.BLACK);
				qtText.setTextColor(getResources().getColor(R.color.red_r));
				content="其他";
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Created as a field of the activity on the main thread, so handleMessage runs there and may
	 * show toasts and change views.
	 */
	private Handler h=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 301:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				// The null check covers a reply that arrives after onDestroy has cleared save.
				if(save!=null) save.setEnabled(true);
				break;
			default:
				break;
			}
		}
		
	};
	/**
	 * Public and taking a View so it can serve as a click handler; it just closes the screen.
	 */
	public void goback(View v){
		finish();
	}
}
