/*
 * Shows a pull-to-refresh, pageable list of Blog posts for the tag id and title passed in the
 * launching intent. Worker threads run getData (page one, replacing the list) or LoadData (next
 * page, appending) and fetch JSON over HttpUtils. They fill the shared templist and post it to
 * messageHandler with a status code in what. messageHandler runs on the main thread, binds the
 * list to an MpListAdapter, shows toasts for errors and stops the list's loading indicators. The
 * plImg button opens an editor only when a stored authid exists, and the page reloads when that
 * editor returns RESULT_OK.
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
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.MpListAdapter;
import com.selnetro.entity.Blog;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.third.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 冒泡列表
 *
 */
public class MPListActivity extends Activity  implements IXListViewListener{

	/**
	 * The handler treats null here as the sign that the page has been destroyed, so late network
	 * results are dropped.
	 */
	private XListView mplist;
	private Intent intent;
	private String tag_id;
	private String titleText;
	/**
	 * The worker threads fill this list and pass it to the handler as msg.obj, so after any
	 * successful load maoplist refers to this same list object.
	 */
	private ArrayList<Blog> templist;
	private ArrayList<Blog> maoplist;
	private MpListAdapter mpa;
	private TextView title;
	private ImageView plImg;
	/**
	 * Number of the last page loaded. LoadData raises it before each request and lowers it again
	 * on every failure path, and a successful page-one load resets it to 1. Example: after a
	 * refresh flag is 1, load-more asks for page 2, and if that fails flag drops back to 1 so the
	 * next try asks for page 2 again.
	 */
	private int flag=1;
	private SharedPreferences sp;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Fields are cleared after super.onDestroy so that handler messages still queued see
		// mplist as null and return without touching views.
		title=null;
		sp=null;
		plImg.setTag(null);
		plImg=null;
		mplist=null;
		intent=null;
		tag_id=null;
		titleText=null;
		templist=null;
		maoplist=null;
		mpa=null;
		setContentView(R.layout.view_null);
		//回收内存
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去掉标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_list_layout);
		init();
	}
	
	public void goback(View v){
		this.finish();
	}

	private void init() {
		maoplist = new ArrayList<Blog>();
		templist = new ArrayList<Blog>();
		intent=getIntent();
		tag_id = intent.getStringExtra("id");
		titleText =intent.getStringExtra("title");
		title = (TextView) findViewById(R.id.title);
		plImg = (ImageView) findViewById(R.id.plImg);
		plImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// An empty stored authid is taken to mean no one is logged in, so the user is sent
				// to the login screen instead of the editor.
				sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
				if(sp.getString("authid", "")
						.equals("")){
					Toast.makeText(getApplicationContext(),
							"请先登录再发布新的冒泡", Toast.LENGTH_LONG)
							.show();
					Intent intent=new Intent(MPListActivity.this,UserinfoLoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent=new Intent(MPListActivity.this,EditTextMPActivity.class);
					intent.putExtra("tag_id", tag_id);
					// Request code 0, and onActivityResult reloads page one when the editor
					// finishes with RESULT_OK.
					startActivityForResult(intent, 0);
				}
			}
		});
		//冒泡列表
		mplist = (XListView) findViewById(R.id.mplist);
		//为列表加载分页
		mplist.setPullLoadEnable(true);
		mplist.setXListViewListener(this);
		title.setText(titleText);
		//获取更新的数据
		new Thread(getData) {
		}.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 根据返回的结果码来区别
		switch (resultCode) {
		// Only the result code is checked, so any child activity that returns RESULT_OK triggers a
		// reload.
		case RESULT_OK:
			new Thread(getData) {
			}.start();
			break;
		default:
			break;
		}
	}

	private void onLoad() {
		// Both indicators are stopped because refresh and load-more share this completion path,
		// whichever one started the request.
		mplist.stopRefresh();
		mplist.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss"); 
		String date = sDateFormat.format(new Date()); 
		mplist.setRefreshTime(date);
	}
	//刷新  进入当前页面 从新获取数据
	Runnable getData = new Runnable() {
		public void run() {
			ArrayList<Blog> templist = MPListActivity.this.templist; // onDestroy 会置空字段
			String path = "https://m.bubbles.example/blog/index/topic/tag_id/%s/page/%s.json";
			// Always asks for page 1. HttpUtils.Connection yields "-1" on failure, which is
			// reported to the handler as 101.
			String datas = HttpUtils.Connection(String.format(path, tag_id,"1"));
			if (!datas.equals("-1")) {
				try {
					JSONObject js = new JSONObject(datas);
					// A response counts as data only with code "100" and a non-empty result.
					// Otherwise the result text goes to the handler as 102 and is shown as a
					// toast.
					if (js.getString("code").equals("100")&&!js.getString("result").equals("")) {
						// Cleared only after the response is accepted, so a failed refresh leaves
						// the current items in place.
						templist.clear();
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j=ja.getJSONObject(i);
							// For media_list only the text before the first comma is kept, so
							// "a.jpg,b.jpg" becomes "a.jpg" and an empty value stays "".
							Blog b=new Blog(j.getString("blog_id"), j
									.getString("user_id"), j
									.getString("tag_id"), j
									.getString("media_list").split(",")[0],j.getString("blog_body"),j
									.getString("favor_count"),j.getString("create_time"),j
									.getString("post_count"),j.getString("nick_name"),j
									.getString("sex"),j.getString("level"),j
									.getString("avatar_url"),j.getString("tag_name"));
							templist.add(b);
						}
						Message msg=Message.obtain();
						msg.obj = templist;
						msg.what = 100;
						messageHandler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.obj = js.getString("result");
						msg.what = 102;
						messageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(101);
				}
			} else {
				messageHandler.sendEmptyMessage(101);
			}
		}
	};
	//加载
	Runnable LoadData = new Runnable() {
		
		public void run() {
			ArrayList<Blog> templist = MPListActivity.this.templist; // onDestroy 会置空字段
			String path = "https://m.bubbles.example/blog/index/topic/tag_id/%s/page/%s.json";
			// Pre-increment, so the first load-more after page one requests page 2.
			String datas = HttpUtils.Connection(String.format(path, tag_id,++flag));
			if (!datas.equals("-1")) {
				try {
					JSONObject js = new JSONObject(datas);
					if (js.getString("code").equals("100")&&!js.getString("result").equals("")) {
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j=ja.getJSONObject(i);
							// Unlike getData, the whole media_list string is passed on without
							// splitting.
							Blog b=new Blog(j.getString("blog_id"), j
									.getString("user_id"), j
									.getString("tag_id"), j
									.getString("media_list"),j.getString("blog_body"),j
									.getString("favor_count"),j.getString("create_time"),j
									.getString("post_count"),j.getString("nick_name"),j
									.getString("sex"),j.getString("level"),j
									.getString("avatar_url"),j.getString("tag_name"));
							// Items are appended without clearing, so the list grows page by page.
							templist.add(b);
						}
						Message msg=Message.obtain();
						msg.obj = templist;
						msg.what = 200;
						messageHandler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.obj = js.getString("result");
						msg.what = 102;
						messageHandler.sendMessage(msg);
						flag--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flag--;
					messageHandler.sendEmptyMessage(101);
				}
			} else {
				flag--;
				messageHandler.sendEmptyMessage(101);
			}
		}
	};
	

	private Handler messageHandler = new Handler() {
		// The handler is created with the activity on the main thread, so this code may touch
		// views.
		public void handleMessage(android.os.Message msg) {
			if (mplist == null) return; // 页面已销毁
			switch (msg.what) {
			case 100:
				// Builds a fresh adapter on each page-one success, so a refresh discards every
				// page loaded before it.
				flag=1;
				maoplist = (ArrayList<Blog>) msg.obj;
				mpa = new MpListAdapter(MPListActivity.this);
				mpa.clearDeviceList();
				mpa.setDeviceList(maoplist);
				mplist.setAdapter(mpa);
				onLoad();
				break;
			case 200:
				// Reuses the adapter from an earlier 100. onLoadMore runs getData while mpa is
				// still null, so this case follows a successful first load.
				maoplist = (ArrayList<Blog>) msg.obj;
				mpa.setDeviceList(maoplist);
				onLoad();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG)
						.show();
				onLoad();
				break;
			case 102:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	//加载分页
	public void onLoadMore() {
		// 首页未加载成功时先加载首页
		new Thread(mpa == null ? getData : LoadData){

		}.start();
	}
	//刷新数据
	public void onRefresh() {
		new Thread(getData) {
		}.start();
	}

}
