/*
 * Shows another user's profile, looked up by the nick name passed in the launching Intent,
 * together with that user's paged blog list, and lets the viewer follow or unfollow and open a
 * chat. init wires the views, URL-encodes the nick name and starts two worker threads: getInfo
 * fetches the profile and getData fetches blog page one and adds the "more" footer. Workers touch
 * widgets only through Handler h, using message codes: 100 profile, 200 first page, 300 next page,
 * 400 follow toggled, 101 server text, 404 network or parse failure. The follow state is kept in
 * watched, and the last requested page in flag.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.MpListAdapter;
import com.selnetro.entity.Blog;
import com.selnetro.entity.My;
import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;
import com.selnetro.view.CircleImageView;
import com.selnetro.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherInfo extends Activity {
	private MpListAdapter mpa;
	private ArrayList<Blog> templist;
	private ArrayList<Blog> maoplist;
	private String nickText="";
	/**
	 * Last blog page requested. The footer click pre-increments it before building the URL, every
	 * failure path steps it back, and code 200 resets it to 1.
	 */
	private int flag=1;
	/**
	 * Whether the viewer follows this user. Case 100 sets it from the profile's watch field, and
	 * getWatch flips it after a successful toggle.
	 */
	private boolean watched = false;


	private CircleImageView cover;
	private ImageView bj;
	private ImageView gender;
	private ImageView level;
	private ImageView authentication;
	private TextView school;
	private TextView nickname;
	private TextView showG,showF;
	private My my;
	private TextView guanzhu;
	private TextView sixin;
	private LinearLayout guanzhuLin;
	private LinearLayout sixinLin;
	private SharedPreferences sp;
	private AlertDialog dialog;
	private MyListView listview;
	private TextView moreTextView;// 更多
	private LinearLayout loadProgressBar;// 正在加载..
	private Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other_layout);
		// The dialog is created here and dismissed by h on code 100, 101 or 404, so it stays up
		// until the profile loads or a request fails.
		this.dialog = new AlertDialog();
		this.dialog.getDialog(this);
		// Built before init starts the workers, so it is set by the time h handles code 100 and
		// passes it to ImageLoader for the avatar and background.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.act_banner_none) // 如果下载中的显示的图片
		.showImageForEmptyUri(R.drawable.userinfo_bj)// 如果为空显示的图片
		.cacheInMemory()
		.cacheOnDisc() // 缓存
		.build();
		init();
	}

	/**
	 * 初始化控件数据
	 */
	private void init(){
		templist = new ArrayList<Blog>();
		maoplist = new ArrayList<Blog>();
		showG = (TextView) findViewById(R.id.showG);
		showF = (TextView) findViewById(R.id.showF);
		bj = (ImageView) findViewById(R.id.bj);
		// This preference file supplies the authid that goes into the query string and the
		// Connection call of every request below.
		sp = getSharedPreferences("Userinfo",Context.MODE_PRIVATE);
		intent = getIntent();

		// Holds the raw name only until further down in init, where it is replaced by its
		// URL-encoded form. The request URLs and the chat click both depend on that encoded form.
		nickText = intent.getStringExtra("nick_name");
		listview = (MyListView) findViewById(R.id.mplist);
		cover = (CircleImageView) findViewById(R.id.cover);
		gender = (ImageView) findViewById(R.id.gender);
		level = (ImageView) findViewById(R.id.level);
		school = (TextView) findViewById(R.id.school);
		guanzhuLin = ((LinearLayout) findViewById(R.id.guanzhuLin));
		guanzhuLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toggle request runs off the main thread, and its outcome comes back to h as
				// code 400, 101 or 404.
				new Thread(getWatch){}.start();
			}
		});
		sixinLin =  (LinearLayout) findViewById(R.id.sixinLin);
		sixinLin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// nickText is already URL-encoded once init has returned, so it is decoded back to
				// the plain name for ChatActivity. If decoding throws, the encoded text is passed
				// on unchanged.
				String plain = nickText;
				try {
					plain = URLDecoder.decode(nickText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		    	Intent intent = new Intent(OtherInfo.this, ChatActivity.class);
		    	intent.putExtra("nickname", plain);
		    	// my stays null until getInfo succeeds, so opening a chat before the profile loads
		    	// sends a null avatar extra.
		    	intent.putExtra("from", my == null ? null : my.getAvatar_url());
		    	startActivity(intent);
			}
		});
		guanzhu=(TextView) findViewById(R.id.guanzhu);
		sixin = (TextView) findViewById(R.id.sixin);
		nickname = (TextView) findViewById(R.id.nickname);
		authentication = (ImageView) findViewById(R.id.authentication);
		try {
			// Encoding lets the name be appended straight into the query strings built by
			// getWatch, getData and getInfo; for example, a space becomes "+".
			nickText = URLEncoder.encode(nickText, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		if(nickText!=""){
			new Thread(getInfo){}.start();
			new Thread(getData){}.start();
		}
	}

	public void goback(View v){
		finish();
	}
	/**
	 * Toggles following on the server. On code 100 it flips watched and posts 400, on any other
	 * code it posts the server's result text as 101, and on a "-1" reply it posts 404. A JSON
	 * parse error is only printed, and no message is posted.
	 */
	Runnable getWatch = new Runnable(){
		@Override
		public void run() {
			String path = "https://m.selnetro.com/Account/Center/watch/1.json?authid="+sp.getString("authid", "")+"&nick_name="+nickText;
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),OtherInfo.this);
			if(result!="-1"){
				try {
					JSONObject j = new JSONObject(result);
					if(j.getString("code").equals("100")){
						// The local flip mirrors the server-side toggle, and case 400 then updates
						// the label from it.
						if(watched){
							watched=false;
						}else{
							watched=true;
						}
						h.sendEmptyMessage(400);
					}else{
						Message msg = Message.obtain();
						msg.what=101;
						msg.obj=j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				h.sendEmptyMessage(404);
			}
		}
	};
	/**
	 * Runs once, from init. It inflates the paging footer and attaches it, then loads page 1. Each
	 * footer click starts another thread that loads the next page and appends its rows to
	 * templist, so templist builds up every page loaded so far.
	 */
	Runnable getData = new Runnable(){
		@Override
		public void run() {
			sp = getSharedPreferences("Userinfo",Context.MODE_PRIVATE);
			@SuppressWarnings("static-access")
			View view = LayoutInflater.from(OtherInfo.this).inflate(R.layout.list_page_load, null);
			moreTextView = (TextView) view.findViewById(R.id.more_id);
			loadProgressBar = (LinearLayout) view.findViewById(R.id.load_id);
			moreTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Swaps the "more" label for the progress row while the page loads. Cases 300,
					// 101 and 404 in h swap them back.
					moreTextView.setVisibility(View.GONE);
					loadProgressBar.setVisibility(View.VISIBLE);
					new Thread(new Runnable(){
						@Override
						public void run() {
							sp = getSharedPreferences("Userinfo",Context.MODE_PRIVATE);
							// Because flag is pre-incremented, the first click after page 1 asks
							// for page=2.
							String path = "https://m.selnetro.com/Blog/Center/other/1.json?authid="+sp.getString("authid", "")+"&nick_name="+nickText+"&page="+(++flag);
							String result = HttpUtils.Connection(path,sp.getString("authid", ""),OtherInfo.this);
							if(!result.equals("-1")){
								try {
									JSONObject js = new JSONObject(result);
									// A non-100 code or an empty result is treated as "no more
									// pages". flag is stepped back so the next click asks for the
									// same page again, and the server's text is shown.
									if(js.getString("code").equals("100") && !js.getString("result").equals("")){
										JSONArray ja = js.getJSONArray("result");
										for(int i=0;i<ja.length();i++){
											JSONObject j = ja.getJSONObject(i);
											Blog b = new Blog(j.getString("blog_id"),j.getString("user_id"),
													j.getString("tag_id"),j.getString("media_list"),j.getString("blog_body"),
													j.getString("favor_count"),j.getString("create_time"),j.getString("post_count"),
													j.getString("nick_name"),j.getString("sex"),j.getString("level"),
													j.getString("avatar_url"),j.getString("tag_name"));
											// Rows are appended rather than replacing earlier
											// ones, so the message below carries every page loaded
											// so far.
											templist.add(b);
										}
										Message msg = Message.obtain();
										msg.obj = templist;
										msg.what=300;
										h.sendMessage(msg);
									}else{
										flag--;
										Message msg = Message.obtain();
										msg.obj=js.getString("result");
										msg.what=101;
										h.sendMessage(msg);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse failure also steps flag back, so a retry repeats the
									// same page number.
									flag--;
									h.sendEmptyMessage(404);
								}
							}else{
								flag--;
								h.sendEmptyMessage(404);
							}
						}
					}).start();
				}
			});
			listview.addFooterView(view);
			String path = "https://m.selnetro.com/Blog/Center/other/1.json?authid="+sp.getString("authid", "")+"&nick_name="+nickText+"&page=1";
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),OtherInfo.this);
			if(!result.equals("-1")){
				try {
					JSONObject js = new JSONObject(result);
					if(js.getString("code").equals("100") && !js.getString("result").equals("")){
						// Clearing first means page 1 replaces any rows already held instead of
						// adding to them.
						templist.clear();
						JSONArray ja = js.getJSONArray("result");
						for(int i=0;i<ja.length();i++){
							JSONObject j = ja.getJSONObject(i);
							Blog b = new Blog(j.getString("blog_id"),j.getString("user_id"),
									j.getString("tag_id"),j.getString("media_list"),j.getString("blog_body"),
									j.getString("favor_count"),j.getString("create_time"),j.getString("post_count"),
									j.getString("nick_name"),j.getString("sex"),j.getString("level"),
									j.getString("avatar_url"),j.getString("tag_name"));
							templist.add(b);
						}
						Message msg = Message.obtain();
						// msg.obj is the same templist instance the footer thread later appends
						// to, and h keeps that reference as maoplist.
						msg.obj = templist;
						msg.what=200;
						h.sendMessage(msg);
					}else{
						Message msg = Message.obtain();
						msg.obj=js.getString("result");
						msg.what=101;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.sendEmptyMessage(404);
				}
			}else{
				h.sendEmptyMessage(404);
			}
		}
	};
	/**
	 * Fetches the viewed user's profile into my and posts 100. Case 400 runs it again after a
	 * follow toggle, so the counts and follow label come from the server.
	 */
	Runnable getInfo = new Runnable(){
		@Override
		public void run() {
			String path = "https://m.selnetro.com/Account/Center/other/1.json?authid=%s&nick_name=%s";
			// The authid and the already-encoded nickText fill the two %s slots in that order.
			path = String.format(path,sp.getString("authid", "") , nickText);
			String result = HttpUtils.Connection(path,sp.getString("authid", ""),OtherInfo.this);
			if(result!="-1"){
				try {
					JSONObject j = new JSONObject(result);
					if(j.getString("code").equals("100")){
						JSONObject js = j.getJSONObject("result");
						my = new My(js.getString("user_id"),js.getString("nick_name"),js.getString("sex"),js.getString("avatar_url"),
								js.getString("back_ground_pic"), js.getString("certification"), js.getString("school_name"), js.getString("level"),
								js.getString("watch_count"),js.getString("fans_count"),js.getString("unread_count"),js.getString("watch")
								);
						h.sendEmptyMessage(100);
					}else{
						Message msg = Message.obtain();
						msg.what=101;
						msg.obj=j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					h.sendEmptyMessage(404);
				}
			}else{
				h.sendEmptyMessage(404);
			}
		}
	};

	private DisplayImageOptions options;

	/**
	 * Created during field initialisation on the main thread, so every case below runs there and
	 * may update views.
	 */
	private  Handler h = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 100:
				dialog.dissDialog();
				// Any watch value other than "0" counts as followed.
				if(my.getWatch().equals("0")){
					watched = false;
					guanzhu.setText("未关注");
				}else{
					watched = true;
					guanzhu.setText("已关注");
				}
				ImageLoader.getInstance().displayImage(my.getAvatar_url(), cover, options);
				ImageLoader.getInstance().displayImage(my.getBack_ground_pic(), bj, options);
				cover.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(OtherInfo.this,ImageInfoActivity.class);
						intent.putExtra("url", my.getAvatar_url());
						startActivity(intent);
					}
				});
				// Any sex value other than "男" gets the other icon.
				if(my.getSex().equals("男")){
					gender.setImageResource(R.drawable.nan_my);
				}else{
					gender.setImageResource(R.drawable.nv_my);
				}
				// Levels 0 to 10 each map to their own icon, and any other number leaves the
				// current image. Text that is not a number makes parseInt throw here on the main
				// thread.
				switch(Integer.parseInt(my.getLevel())){
				case 0:
					level.setImageResource(R.drawable.level0);
					break;
				case 1:
					level.setImageResource(R.drawable.level1);
					break;
				case 2:
					level.setImageResource(R.drawable.level2);
					break;
				case 3:
					level.setImageResource(R.drawable.level3);
					break;
				case 4:
					level.setImageResource(R.drawable.level4);
					break;
				case 5:
					level.setImageResource(R.drawable.level5);
					break;
				case 6:
					level.setImageResource(R.drawable.level6);
					break;
				case 7:
					level.setImageResource(R.drawable.level7);
					break;
				case 8:
					level.setImageResource(R.drawable.level8);
					break;
				case 9:
					level.setImageResource(R.drawable.level9);
					break;
				case 10:
					level.setImageResource(R.drawable.level10);
					break;
				}
				// "0" shows the empty badge, and any other value shows the certified one.
				if(my.getCertification().equals("0")){
					authentication.setImageResource(R.drawable.authentication_none);
				}else{
					authentication.setImageResource(R.drawable.authentication);
				}
				school.setText(my.getSchool_name());
				nickname.setText(my.getNick_name());
				showG.setText("关注("+my.getWatch_count()+")");
				showF.setText("粉丝("+my.getFans_count()+")");
				break;
			case 200:
				// Resets the page counter so the next footer click asks for page 2.
				flag=1;
				maoplist = (ArrayList<Blog>) msg.obj;
				// A new adapter is built each time page 1 arrives, while case 300 reuses it for
				// later pages.
				mpa = new MpListAdapter(OtherInfo.this);
				mpa.clearDeviceList();
				mpa.setDeviceList(maoplist);
				listview.setAdapter(mpa);
				break;
			case 300:
				maoplist = (ArrayList<Blog>) msg.obj;
				// Hands over the full accumulated list, not just the newest page.
				mpa.setDeviceList(maoplist);
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				break;
			case 400:
				if(!watched){
					guanzhu.setText("未关注");
				}else{
					guanzhu.setText("已关注");
				}
				// The profile is fetched again so the follower counts reflect the change.
				new Thread(getInfo){}.start();
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case 101:
				dialog.dissDialog();
				// The same reset serves profile and follow errors; there it just leaves the footer
				// showing "more".
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				Toast.makeText(OtherInfo.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 404:
				dialog.dissDialog();
				moreTextView.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				Toast.makeText(OtherInfo.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag=1;
	}
}
