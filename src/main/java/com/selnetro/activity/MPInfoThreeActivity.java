/*
 * Shows one post followed by its replies in a pull-to-refresh list with paging. getData fetches
 * page 1 and rebuilds the shared templist with the Blog first and its replies after it. getLoad
 * fetches the next reply page and appends it to the same list. Both post the list to h, which
 * installs it in the adapter and stops the list's spinners. flag tracks the last reply page
 * fetched. getData runs on every onResume and on pull-down; getLoad runs on pull-up once the
 * adapter exists.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MPInfoThreeActivity extends Activity implements XListView.IXListViewListener{

	private XListView mplist;
	private MPInfoAdapter mpa;
	private Intent intent;
	/**
	 * Taken from the launching intent and used in both the page-1 and the reply-page URLs.
	 */
	private String blog_id;
	private SharedPreferences sp;
	private TextView title;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mplist=null;
		title=null;
		intent=null;
		sp=null;
		templist=null;
		maoplist=null;
		mpa=null;
		setContentView(R.layout.view_null);
		System.gc();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mp_infolist_layout);
		init();
	}
	private void init() {
		templist=new ArrayList();
		maoplist=new ArrayList();
		mplist = (XListView) findViewById(R.id.mplist);
		title=(TextView) findViewById(R.id.title);
		intent=getIntent();
		blog_id=intent.getStringExtra("blog_id");
		// Enables pull-up, which makes the list call onLoadMore.
		mplist.setPullLoadEnable(true);
		mplist.setXListViewListener(this);
	}
	Runnable getData=new Runnable(){
		@Override
		public void run() {
			ArrayList templist=MPInfoThreeActivity.this.templist; // onDestroy 会置空字段
			String path = "https://m.selnetro.com/blog/detail/index/blog_id/%s/authid/%s/page/1.json";
			sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			path=String.format(path, blog_id,sp.getString("authid", ""));
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),MPInfoThreeActivity.this);
			if(result.equals("-1"))
			{
				h.sendEmptyMessage(404);
			}
			else
			{
				try {
					JSONObject js = new JSONObject(result);
					if(js.getString("code").equals("100"))
					{
						// Clearing first makes a refresh replace the list instead of growing it;
						// the Blog always becomes element 0, which the 100 case relies on for the
						// title.
						templist.clear();
						JSONObject j=js.getJSONObject("result");
						// Only the first comma-separated media entry is kept, e.g. "a.jpg,b.jpg"
						// yields "a.jpg".
						Blog b=new Blog(j.getString("blog_id"),j.getString("user_id"),j.getString("tag_id"),j.getString("media_list").split(",")[0],j.getString("blog_body"),j.getString("favor_count"),j.getString("create_time"),j.getString("post_count"),j.getString("nick_name"),j.getString("sex"),j.getString("level"),j.getString("avatar_url"),j.getString("tag_name"),j.getString("favored"));
						templist.add(b);
						// An empty string skips the replies; any other value must parse as an
						// array, otherwise the JSONException path reports 404.
						if(j.getString("reply_list").length()>0)
						{
							JSONArray ja=j.getJSONArray("reply_list");
							for(int i=0;i<ja.length();i++)
							{
								JSONObject jj=ja.getJSONObject(i);
								Reply r=new Reply(jj.getString("reply_id"),jj.getString("user_id"),jj.getString("blog_id"),jj.getString("media_url").split(",")[0],jj.getString("reply_body"),jj.getString("create_time"),jj.getString("nick_name"),jj.getString("sex"),jj.getString("level"),jj.getString("avatar_url"),jj.getString("school_id"));
								templist.add(r);
							}
						}
						Message msg=Message.obtain();
						msg.what=100;
						msg.obj=templist;
						h.sendMessage(msg);
					}
					else
					{
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj=js.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.sendEmptyMessage(404);
				}
			}
		}
		
	};
	
	Runnable getLoad=new Runnable(){
		@Override
		public void run() {
			ArrayList templist=MPInfoThreeActivity.this.templist; // onDestroy 会置空字段
			String path = "https://m.selnetro.com/blog/detail/reply/blog_id/%s/authid/%s/page/%s.json";
			sp=getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			// ++flag runs before formatting, so with flag at 1 this asks for page 2; every failure
			// branch below undoes it so that a retry requests the same page.
			path=String.format(path, blog_id,sp.getString("authid", ""),++flag);
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),MPInfoThreeActivity.this);
			if(result.equals("-1"))
			{
				flag--;
				h.sendEmptyMessage(404);
			}
			else
			{
				try {
					JSONObject js = new JSONObject(result);
					if(js.getString("code").equals("100"))
					{
						// Replies are appended to the list already shown, so the adapter receives
						// the whole post plus every page loaded so far.
						JSONArray j=js.getJSONArray("result");
						for(int i=0;i<j.length();i++)
						{
							JSONObject jj=j.getJSONObject(i);
							Reply r=new Reply(jj.getString("reply_id"),jj.getString("user_id"),jj.getString("blog_id"),jj.getString("media_url"),jj.getString("reply_body"),jj.getString("create_time"),jj.getString("nick_name"),jj.getString("sex"),jj.getString("level"),jj.getString("avatar_url"),jj.getString("school_id"));
							templist.add(r);
						}
						Message msg=Message.obtain();
						msg.what=200;
						msg.obj=templist;
						h.sendMessage(msg);
					}
					else
					{
						Message msg=Message.obtain();
						msg.what=101;
						msg.obj=js.getString("result");
						h.sendMessage(msg);
						flag--;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					flag--;
					h.sendEmptyMessage(404);
				}
			}
		}
		
	};
	/**
	 * templist is the one list the worker threads fill and pass as msg.obj; maoplist is set to
	 * whatever the handler last received, so after a load both refer to the same object.
	 */
	private ArrayList templist,maoplist;
	/**
	 * Number of the last reply page fetched; page 1 comes with the post itself.
	 */
	private int flag=1;
	private Handler h=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mplist==null) return; // 页面已销毁
			switch (msg.what) {
			case 100:
				// Reset after a fresh page 1 so that the next pull-up asks for page 2 again.
				flag=1;
				maoplist=(ArrayList) msg.obj;
				// A new adapter is built on every page-1 load; mpa stays null until this first
				// succeeds, which onLoadMore checks.
				mpa=new MPInfoAdapter(MPInfoThreeActivity.this);
				mpa.clearDeviceList();
				mpa.setDeviceList(maoplist);
				mplist.setAdapter(mpa);
				// The cast depends on getData having placed the Blog at index 0.
				title.setText(((Blog)maoplist.get(0)).getTag_name());
				onLoad();
				break;
			case 200:
				maoplist=(ArrayList) msg.obj;
				mpa.setDeviceList(maoplist);
				onLoad();
				break;
			case 404:
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_LONG).show();
				// onLoad runs in every branch so that the refresh and load-more indicators stop
				// even after an error.
				onLoad();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_LONG).show();
				onLoad();
				break;
			default:break;
			}
		}
		
	};
	@Override
	protected void onResume() {
			super.onResume();
			// Runs each time the screen comes to the front, so page 1 is fetched again after the
			// user returns from another screen.
			new Thread(getData){
			}.start();
		}
	public void goback(View v){
		finish();
	}
	/**
	 * Stops both the pull-down and pull-up indicators and stamps the current time as the list's
	 * refresh time.
	 */
	private void onLoad() {
		mplist.stopRefresh();
		mplist.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat
				.format(new Date());
		mplist.setRefreshTime(date);
	}
	@Override
	public void onRefresh() {
		new Thread(getData){
		}.start();
	}
	@Override
	public void onLoadMore() {
		// 首页未加载成功时先加载首页
		new Thread(mpa==null ? getData : getLoad){
		}.start();
	}
}
