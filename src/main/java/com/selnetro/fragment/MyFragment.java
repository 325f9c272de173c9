/*
 * Shows the signed-in user's profile page and routes taps on its rows to other screens.
 * onCreateView inflates the layout, caches its views and wires the click listeners; onResume then
 * reads "authid" from the "Userinfo" preferences and either resets the views to placeholders or
 * starts a worker thread running getData. getData fetches the profile as JSON, fills the my field
 * and posts a message code to handler, which updates the views on the thread that owns them.
 * onResume uses views cached in onCreateView, and the listeners and getData read sp, which is
 * assigned in onResume.
 */
package com.selnetro.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.activity.MyActActivity;
import com.selnetro.activity.MyCountActivity;
import com.selnetro.activity.MyDHActivity;
import com.selnetro.activity.MyMaoPaoActivity;
import com.selnetro.activity.MyMessageActivity;
import com.selnetro.activity.R;
import com.selnetro.entity.My;
import com.selnetro.net.HttpUtils;
import com.selnetro.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的页面
 */
public class MyFragment extends Fragment{
	/**
	 * Image options shared by the avatar and background loads: they show the background
	 * placeholder while loading or for an empty URL, and cache in memory and on disk.
	 */
	private DisplayImageOptions options;

	private CircleImageView cover;
	private ImageView gender;
	private ImageView level;
	private ImageView authentication;
	private ImageView bj;
	private ImageView red_d;// 消息通知
	private LinearLayout mpLin;// 我的冒泡
	private LinearLayout eventLin;// 我的活动
	private LinearLayout duihuanLin;// 我的兑换
	private LinearLayout messageLin;// 通知消息
	private LinearLayout fensiLin;// 粉丝
	private LinearLayout guanzhuLin;// 关注

	private TextView nickname;// 昵称
	private TextView guanzhu; // 关注
	private TextView fensi; // 粉丝

	/**
	 * Written by getData on the worker thread and read by handler case 100, which only runs after
	 * the assignment.
	 */
	private My my;

	/**
	 * Assigned on every resume; an empty or missing "authid" in it is treated as signed out by
	 * onResume, the listeners and getData.
	 */
	private SharedPreferences sp;
	private int r=0;
	@Override
	public void onResume() {
		super.onResume();
		// Re-read on each resume so a sign-in or sign-out made on another screen shows when the
		// user returns.
		sp = getActivity().getSharedPreferences("Userinfo",Context.MODE_PRIVATE);
		// Signed out: every profile view is reset so nothing from a previous account remains.
		// Otherwise the fetch runs on a new thread rather than the main thread.
		if (sp.getString("authid", "").equals("")) {
			// 未登录
			cover.setImageResource(R.drawable.user_head);
			bj.setImageResource(R.drawable.userinfo_bj);
			// Resource id 0 clears the image.
			gender.setImageResource(0);
			level.setImageResource(0);
			authentication.setImageResource(0);
			nickname.setText("");
			guanzhu.setText("");
			fensi.setText("");
			red_d.setVisibility(View.GONE);
		} else {
			// 已登录，获取最新的个人信息
			new Thread(getData) {
			}.start();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_layout, container, false);
		// Built before any image load, since case 100 passes these options to each displayImage
		// call.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.userinfo_bj)// 加载开始默认的图片
				.showImageForEmptyUri(R.drawable.userinfo_bj)// url爲空会显示该图片，自己放在drawable里面的
				.cacheInMemory()// 加载图片时会在内存中加载缓存
				.cacheOnDisc()// 加载图片时会在磁盘中加载缓存
				.build();
		cover = (CircleImageView) v.findViewById(R.id.cover);
		gender = (ImageView) v.findViewById(R.id.gender);
		level = (ImageView) v.findViewById(R.id.level);
		mpLin = (LinearLayout) v.findViewById(R.id.maopLin);
		eventLin = (LinearLayout) v.findViewById(R.id.eventLin);
		duihuanLin = (LinearLayout) v.findViewById(R.id.duihuanLin);
		messageLin = (LinearLayout) v.findViewById(R.id.messageLin);
		guanzhuLin = (LinearLayout) v.findViewById(R.id.guanzhuLin);
		fensiLin = (LinearLayout) v.findViewById(R.id.fensiLin);
		// The following and fans rows open the same screen, told apart by the "isListOrFuns"
		// extra: "0" for following, "1" for fans. Unlike the rows below, they do not check sign-in
		// first.
		guanzhuLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyCountActivity.class);
					intent.putExtra("isListOrFuns", "0");
					startActivity(intent);
			}
		});
		fensiLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							MyCountActivity.class);
					intent.putExtra("isListOrFuns", "1");
					startActivity(intent);
			}
		});
		// This row and the three after it check "authid" at tap time and show a sign-in prompt
		// toast when it is empty.
		messageLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(getActivity(),
							"请您登录后查看", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							MyMessageActivity.class);
					startActivity(intent);
				}
			}
		});
		duihuanLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(getActivity(),
							"请您登录后查看", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							MyDHActivity.class);
					startActivity(intent);
				}
			}
		});
		eventLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(getActivity(),
							"请您登录后查看", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							MyActActivity.class);
					startActivity(intent);
				}
			}
		});
		mpLin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(getActivity(),
							"请您登录后查看", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(getActivity(),
							MyMaoPaoActivity.class);
					startActivity(intent);
				}
			}
		});
		authentication = (ImageView) v.findViewById(R.id.authentication);
		nickname = (TextView) v.findViewById(R.id.nickname);
		guanzhu = (TextView) v.findViewById(R.id.guanzhu);
		fensi = (TextView) v.findViewById(R.id.fensi);
		red_d = (ImageView) v.findViewById(R.id.red_d);
		bj = (ImageView) v.findViewById(R.id.bj);
		// The certification badge only shows a "not yet available" toast.
		authentication.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(),
						"该功能暂未开放,敬请期待！", Toast.LENGTH_SHORT).show();
			}
		});
		return v;
	}

	/**
	 * The authid is both formatted into the request URL's query and passed to
	 * HttpUtils.Connection. Each outcome becomes one handler message: 100 for success, 101 for a
	 * server error, 404 for a "-1" result.
	 */
	Runnable getData = new Runnable() {
		@Override
		public void run() {
			// 请求网络获取个人信息
			String path = "https://m.campus.example/Account/Center/self/1.json?authid=%s";
			path = String
					.format(path, sp.getString("authid", ""));
			String str=HttpUtils.Connection(path, sp.getString("authid", ""),getActivity());
			if(str != "-1"){
				try {
					JSONObject j=new JSONObject(str);
					// A "code" of "100" means success and the "result" object is copied field by
					// field into My. Any other code sends the server's "result" text as a toast. A
					// JSONException, including a missing field, is only printed and sends no
					// message, so the views keep their previous content.
					if(j.getString("code").equals("100")){
						JSONObject js=j.getJSONObject("result");
						my = new My(js.getString("user_id"),
								js.getString("nick_name"),
								js.getString("sex"), js.getString("avatar_url"),
								js.getString("back_ground_pic"), js.getString("certification"),
								js.getString("school_name"), js.getString("level"),
								js.getString("watch_count"),js.getString("fans_count"),
								js.getString("unread_count"));
						// Sent after my is assigned, so case 100 never reads a stale or null
						// profile from this fetch.
						handler.sendEmptyMessage(100);
					}else{
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj =j.getString("result") ;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				handler.sendEmptyMessage(404);
			}
		}
	};
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * handleMessage runs there and may touch the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// 加载头像
				ImageLoader.getInstance().displayImage(
						my.getAvatar_url(), cover, options);
				ImageLoader.getInstance().displayImage(
						my.getBack_ground_pic(), bj, options);
				// 性别
				if (my.getSex().equals("男")) {
					gender.setImageResource(R.drawable.nan_my);
				} else {
					gender.setImageResource(R.drawable.nv_my);
				}
				// 等级
				switch (Integer.parseInt(my.getLevel())) {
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
				// 认证
				if (my.getCertification().equals("0")) {
					authentication
							.setImageResource(R.drawable.authentication_none);
				} else {
					authentication.setImageResource(R.drawable.authentication);
				}
				// 昵称
				nickname.setText(my.getNick_name());
				// 关注
				guanzhu.setText("关注(" +my.getWatch_count()+ ")");
				// 粉丝
				fensi.setText("粉丝(" + my.getFans_count() + ")");
				// The dot shows for any unread count except the exact string "0".
				if(my.getUnread_count().equals("0")){
					red_d.setVisibility(View.GONE);
				}else{
					red_d.setVisibility(View.VISIBLE);
				}
				break;
			case 101:
				// msg.obj holds the server's "result" text from the failed request.
				Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 404:
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}

		}
	};
}
