/*
 * Shows one Blog post in full together with its replies, in a pageable XListView titled with the
 * post's tag name. The post arrives as a Serializable extra. Every onResume and every refresh runs
 * getData on a worker thread, which fetches the detail and first reply page, rebuilds templist and
 * posts it to messageHandler. Load-more runs getLoad, which fetches the next reply page into the
 * same list. Both requests send the stored authid, empty when absent. messageHandler binds the
 * list to an MPInfoAdapter on the main thread and reports errors as toasts.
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
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.MPInfoAdapter;
import com.selnetro.entity.Blog;
import com.selnetro.entity.Reply;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.third.XListView.IXListViewListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPListThreeActivity extends Activity implements IXListViewListener {
	private Intent intent;
	private Blog blog;
	private XListView mplist;
	/**
	 * Raw type because the list mixes kinds: the detail Blog sits first, followed by Reply
	 * objects.
	 */
	private ArrayList templist;
	private ArrayList maoplist;
	private MPInfoAdapter mpa;
	private TextView title;
	/**
	 * Number of the last reply page loaded. It follows the same raise, roll back and reset-to-1
	 * rules as on the list screen.
	 */
	private int flag=1;
	private SharedPreferences sp;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mplist=null;
		title=null;
		intent=null;
		sp=null;
		blog=null;
		templist=null;
		maoplist=null;
		mpa=null;
		setContentView(R.layout.view_null);
		//回收内存
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_infolist_layout);
		init();
		
	}
	private void init() {
		templist=new ArrayList();
		maoplist=new ArrayList();
		mplist=(XListView)findViewById(R.id.mplist);
		title=(TextView)findViewById(R.id.title);
		intent=getIntent();
		// The launching intent must carry the post under "list". Only its blog id and tag name are
		// used from here on.
		blog=(Blog) intent.getExtras().getSerializable("list");
		mplist.setPullLoadEnable(true);
		mplist.setXListViewListener(this);
		title.setText(blog.getTag_name());
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Reloads whenever the page returns to the front, including its first showing, so changes
		// made on other screens appear.
		new Thread(getData) {}
		.start();
	}
	// 获取冒泡详情及第一页回复
	Runnable getData = new Runnable(){
		public void run() {
			ArrayList templist = MPListThreeActivity.this.templist; // onDestroy 会置空字段
			String path = "https://m.bubbles.example/blog/detail/index/blog_id/%s/authid/%s/page/1.json";
			// The authid read here goes into both the URL and the request, and an empty string is
			// sent as it is when no one is logged in.
			sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			path = String.format(path,blog.getBlog_id(),sp.getString("authid", ""));
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),MPListThreeActivity.this);
			if (result.equals("-1")) {
				messageHandler.sendEmptyMessage(404);
			} else {
				try {
					JSONObject js = new JSONObject(result);
					// Only the code is checked here, with no empty-result test as on the list
					// screen.
					if (js.getString("code").equals("100")) {
						// The list is rebuilt from scratch with the post itself at index 0, so the
						// adapter sees the post above its replies.
						templist.clear();
							JSONObject j = js.getJSONObject("result");
							Blog b=new Blog(j.getString("blog_id"), j
									.getString("user_id"), j.getString("tag_id"), j
									.getString("media_list").split(",")[0],j.getString("blog_body"),j
									.getString("favor_count"),j.getString("create_time"),j
									.getString("post_count"),j.getString("nick_name"),j
									.getString("sex"),j.getString("level"),j
									.getString("avatar_url"),j.getString("tag_name"),j
									.getString("favored"));
							templist.add(b);
							// A reply_list given as an empty string is skipped, since getJSONArray
							// would throw on it.
							if(j.getString("reply_list").length()>0){
								JSONArray ja = j.getJSONArray("reply_list");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jj=ja.getJSONObject(i);
									Reply r=new Reply(jj.getString("reply_id"), jj
										.getString("user_id"), jj
										.getString("blog_id"),jj
										.getString("media_url").split(",")[0], jj
										.getString("reply_body"),jj
										.getString("create_time"),jj
										.getString("nick_name"),jj
										.getString("sex"),jj
										.getString("level"),jj
										.getString("avatar_url"),jj
										.getString("school_id"));
									templist.add(r);
								}
							}
							Message msg=Message.obtain();
							msg.what=100;
							msg.obj=templist;
							messageHandler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						// On this screen 101 carries the server's message and 404 stands for a
						// network or parse failure, unlike the codes on the list screen.
						msg.what=101;
						msg.obj = js.getString("result");
						messageHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					messageHandler.sendEmptyMessage(404);
				}
			}
		}
	};
	// 加载更多回复
	Runnable getLoad = new Runnable(){
		public void run() {
			ArrayList templist = MPListThreeActivity.this.templist; // onDestroy 会置空字段
			String path = "https://m.bubbles.example/blog/detail/reply/blog_id/%s/authid/%s/page/%s.json";
			sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			// Pre-increment, so the first load-more asks the reply endpoint for page 2. Page 1 of
			// the replies came with the detail request.
			path = String.format(path,blog.getBlog_id(),sp.getString("authid", ""),++flag);
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),MPListThreeActivity.this);
			if (result.equals("-1")) {
				flag--;
				messageHandler.sendEmptyMessage(404);
			} else {
				try {
					JSONObject js = new JSONObject(result);
					if (js.getString("code").equals("100")) {
							JSONArray j = js.getJSONArray("result");
							for (int i = 0; i < j.length(); i++) {
								JSONObject jj=j.getJSONObject(i);
								Reply r=new Reply(jj.getString("reply_id"), jj
									.getString("user_id"), jj
									.getString("blog_id"), jj
									.getString("media_url"), jj
									.getString("reply_body"),jj
									.getString("create_time"),jj
									.getString("nick_name"),jj
									.getString("sex"),jj
									.getString("level"),jj
									.getString("avatar_url"),jj
									.getString("school_id"));
								// Replies are appended after the post and the earlier replies,
								// without clearing.
								templist.add(r);
							}
							Message msg=Message.obtain();
							msg.what=200;
							msg.obj=templist;
							messageHandler.sendMessage(msg);
					}else{
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj = js.getString("result");
						messageHandler.sendMessage(msg);
						// Rolled back so the next load-more asks for the same page again.
						flag--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flag--;
					messageHandler.sendEmptyMessage(404);
				}
			}
		}
	};
	private Handler messageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mplist == null) return; // 页面已销毁
			switch (msg.what) {
			case 100:
				// A fresh detail load means the next load-more starts again from reply page 2.
				flag=1;
				maoplist=(ArrayList) msg.obj;
				mpa = new MPInfoAdapter(MPListThreeActivity.this);
				mpa.clearDeviceList();
				mpa.setDeviceList(maoplist);
				mplist.setAdapter(mpa);
				onLoad();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				onLoad();
				break;
			case 404:
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
				onLoad();
				break;
			case 200:
				// Reuses the adapter made by case 100, which onLoadMore ensures by running getData
				// while mpa is still null.
				maoplist=(ArrayList) msg.obj;
				mpa.setDeviceList(maoplist);
				onLoad();
				break;
			default:
				break;
			}
		}
	};
	public void goback(View v){
		this.finish();
	}
	private void onLoad() {
		mplist.stopRefresh();
		mplist.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss"); 
		String date = sDateFormat.format(new Date()); 
		mplist.setRefreshTime(date);

	}
	// 刷新  加载列表第一页
	public void onRefresh() {

		new Thread(getData) {}.start();
	}
	// 列表分页
	public void onLoadMore() {
		// 首页未加载成功时先加载首页
		new Thread(mpa == null ? getData : getLoad) {}.start();
	}

}
