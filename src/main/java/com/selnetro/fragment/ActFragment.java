/*
 * Shows a paged, pull-to-refresh list of events fetched as JSON, with a slide-in overlay of five
 * filter options that choose which of five URL templates is queried. Requests run on plain
 * background threads, getData for page 1 and LoadData for later pages, and each posts its result
 * to resultHandler on the main thread: 100 replaces the list, 101 appends to it, and 401 and 404
 * report errors. Message codes 0–4 on handler and resultHandler instead animate one filter option
 * in or out. flagFillter and flagNum are shared by the click handlers, the worker threads and
 * resultHandler. The first fetch waits until the page first becomes visible, and onDestroyView
 * nulls the views so the handlers' null checks drop late messages.
 */
package com.selnetro.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.activity.MainActivity;
import com.selnetro.activity.R;
import com.selnetro.adapter.ActAdapter;
import com.selnetro.entity.ActListInfo;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.XListView;
import com.selnetro.view.AlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActFragment extends ListFragment implements XListView.IXListViewListener {
	
	private XListView mListView;
	/**
	 * Backs the adapter. A page-1 result (100) replaces it as a whole and each later page (101) is
	 * added to it.
	 */
	private ArrayList<ActListInfo> adalist = new ArrayList<ActListInfo>();
	private ActAdapter adapter = null;
	/**
	 * Selects the URL template: 0 moren, 1 renqi, 2 dengji, 3 jinxing, 4 baoming. This is the same
	 * order as cover1 to cover5.
	 */
	private int flagFillter = 0;
	//LoadMore flag
	private int flagNum = 1;
	//URL GET
	private String moren = "https://m.campus-events.example/events/index/index/authid/%s/page/%s.json";
	/**
	 * Every template takes the authid first and the page second; e.g. String.format(renqi, "abc",
	 * 2) ends in /authid/abc/filter/renqi/page/2.json.
	 */
	private String renqi = "https://m.campus-events.example/events/sort/by/authid/%s/filter/renqi/page/%s.json";
	private String dengji = "https://m.campus-events.example/events/sort/by/authid/%s/filter/dengji/page/%s.json";
	private String jinxing = "https://m.campus-events.example/events/sort/by/authid/%s/filter/jinxing/page/%s.json";
	private String baoming = "https://m.campus-events.example/events/sort/by/authid/%s/filter/baoming/page/%s.json";

	/**
	 * Overlay shown behind the filter options; tapping it closes them.
	 */
	private RelativeLayout black;
	//Fillter Animation
	private Animation translateIn;
	private Animation translateIn1;
	private Animation translateIn2;
	private Animation translateIn3;
	private Animation translateIn4;
	//Fillter_Off Animation
	private Animation translateOut;
	private Animation translateOut1;
	private Animation translateOut2;
	private Animation translateOut3;
	private Animation translateOut4;
	//Cover Linear
	private LinearLayout cover1;
	private LinearLayout cover2;
	private LinearLayout cover3;
	private LinearLayout cover4;
	private LinearLayout cover5;

	private TextView fitter;
	private SharedPreferences preferences;

	/**
	 * Loading dialog opened before the first fetch. Messages 100, 401 and 404 dismiss it, but 101
	 * does not.
	 */
	private AlertDialog dialog = new AlertDialog();
	
	private boolean isFirst = false;
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only the first time the page becomes visible opens the dialog and starts the page-1
		// fetch. Every later call, whether visible or hidden, takes the else branch.
		if(isVisibleToUser == true && isFirst == false) {
			dialog.getDialog(MainActivity.main);
			new Thread(getData).start();
			isFirst = true;
		}else{
			System.gc();
		}
		
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// With mListView and cover1 null, resultHandler and handler drop messages that worker
		// threads post after the view is gone.
		mListView = null;
		adalist = null;
		black = null;
		cover5 = null;
		cover4 = null;
		cover3 = null;
		cover2 = null;
		cover1 = null;
		fitter = null;
		adapter = null;
		preferences = null;

		translateOut4 = null;
		translateOut3 = null;
		translateOut2 = null;
		translateOut1 = null;
		translateOut = null;
		translateIn4 = null;
		translateIn3 = null;
		translateIn2 = null;
		translateIn1 = null;
		translateIn = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		translateOut4 = null;
		translateOut3 = null;
		translateOut2 = null;
		translateOut1 = null;
		translateOut = null;
		translateIn4 = null;
		translateIn3 = null;
		translateIn2 = null;
		translateIn1 = null;
		translateIn = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.act_layout, container, false);

		// LoadData reads this field without reopening the preferences, and so does the fitter
		// click check.
		preferences = getActivity().getSharedPreferences("Userinfo",
				Context.MODE_PRIVATE);

		mListView = (XListView) v.findViewById(android.R.id.list);
		// Enables pull-up loading; this fragment receives onRefresh and onLoadMore as the list's
		// listener.
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);

		// Each slide-in starts 200 px right of the cover's laid-out spot and ends 40 px left of
		// it.
		translateIn = new TranslateAnimation(200, -40, 0, 0);
		translateIn1 = new TranslateAnimation(200, -40, 0, 0);
		translateIn2 = new TranslateAnimation(200, -40, 0, 0);
		translateIn3 = new TranslateAnimation(200, -40, 0, 0);
		translateIn4 = new TranslateAnimation(200, -40, 0, 0);
		translateIn.setFillBefore(true);
		translateIn1.setFillBefore(true);
		translateIn2.setFillBefore(true);
		translateIn3.setFillBefore(true);
		translateIn4.setFillBefore(true);
		// Each slide-out drops its cover 1000 px; setFillAfter keeps it there after the animation
		// ends.
		translateOut = new TranslateAnimation(0, 0, 0, 1000);
		translateOut1 = new TranslateAnimation(0, 0, 0, 1000);
		translateOut2 = new TranslateAnimation(0, 0, 0, 1000);
		translateOut3 = new TranslateAnimation(0, 0, 0, 1000);
		translateOut4 = new TranslateAnimation(0, 0, 0, 1000);
		translateOut.setFillAfter(true);
		translateOut1.setFillAfter(true);
		translateOut2.setFillAfter(true);
		translateOut3.setFillAfter(true);
		translateOut4.setFillAfter(true);
		cover1 = (LinearLayout) v.findViewById(R.id.cover1);
		cover2 = (LinearLayout) v.findViewById(R.id.cover2);
		cover3 = (LinearLayout) v.findViewById(R.id.cover3);
		cover4 = (LinearLayout) v.findViewById(R.id.cover4);
		cover5 = (LinearLayout) v.findViewById(R.id.cover5);
		// All five covers share one listener that switches on the view id.
		cover1.setOnClickListener(click);
		cover2.setOnClickListener(click);
		cover3.setOnClickListener(click);
		cover4.setOnClickListener(click);
		cover5.setOnClickListener(click);

		fitter = (TextView) v.findViewById(R.id.fitter);
		black = (RelativeLayout) v.findViewById(R.id.black);
		black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeblack();
			}

		});
		fitter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty authid blocks filtering: the toast asks the user to log in first, and
				// the overlay stays hidden.
				if(preferences.getString("authid", "").equals("")){
					Toast.makeText(getActivity(), "请先登录再进行筛选", Toast.LENGTH_SHORT).show();
				}else {
					// Fades the overlay in over 300 ms, then run staggers the five slide-ins from
					// a background thread.
					Animation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
					alphaAnimation.setDuration(300);
					black.setVisibility(View.VISIBLE);
					black.startAnimation(alphaAnimation);
					new Thread(run).start();
				}
			}
		});

		return v;
	}

	OnClickListener click = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each cover sets flagFillter to its index and reloads page 1 with that filter.
			// flagNum returns to 1 only when the resulting 100 message arrives.
			switch (v.getId()) {
			case R.id.cover1:
				// 正常
				flagFillter = 0;
				new Thread(getData) {
				}.start();
				closeblack();
				break;
			case R.id.cover2:
				// 人气
				flagFillter = 1;
				new Thread(getData) {
				}.start();
				closeblack();
				break;
			case R.id.cover3:
				// 登记
				flagFillter = 2;
				new Thread(getData) {
				}.start();
				closeblack();
				break;
			case R.id.cover4:
				// 进行
				flagFillter = 3;
				new Thread(getData) {
				}.start();
				closeblack();
				break;
			case R.id.cover5:
				// 报名
				flagFillter = 4;
				new Thread(getData) {
				}.start();
				closeblack();
				break;
			}
		}
	};

	private void closeblack() {
		// rungone posts 4 down to 0 to resultHandler, so cover5 slides out first and cover1 last,
		// 100 ms apart.
		Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
		alphaAnimation.setDuration(1000);
		new Thread(rungone).start();
		black.startAnimation(alphaAnimation);
		black.setVisibility(View.GONE);
	}

	Runnable getData = new Runnable() {
		@Override
		public void run() {
			// Posts nothing if the fragment is detached, since the preferences and the request
			// both need the activity.
			if (getActivity() == null) return;
			String path = null;
			preferences = getActivity().getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			switch (flagFillter) {
			case 0:
				// A missing authid falls back to the literal DEFAULT_AUTH_ID. This run always asks
				// for page 1.
				path = String.format(moren, preferences.getString("authid", "DEFAULT_AUTH_ID"), "1");
				break;
			case 1:
				path = String.format(renqi, preferences.getString("authid", "DEFAULT_AUTH_ID"), "1");
				break;
			case 2:
				path = String.format(dengji, preferences.getString("authid", "DEFAULT_AUTH_ID"), "1");
				break;
			case 3:
				path = String.format(jinxing, preferences.getString("authid", "DEFAULT_AUTH_ID"), "1");
				break;
			case 4:
				path = String.format(baoming, preferences.getString("authid", "DEFAULT_AUTH_ID"), "1");
				break;
			}

			String result = HttpUtils.Connection(path, preferences.getString("authid", "DEFAULT_AUTH_ID"), getActivity());
			// HttpUtils.Connection returns "-1" for a failed request, which is reported as 404.
			if (result != "-1") {
				List<ActListInfo> acts = new ArrayList<ActListInfo>();
				try {
					JSONObject j = new JSONObject(result);
					// Only code 100 carries events. Their array is read from result as a string
					// and parsed again.
					if (j.getString("code").equals("100")) {
						JSONArray array = new JSONArray(j.getString("result"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject objs = array.getJSONObject(i);
							List<String> list = new ArrayList<String>();
							// Keeps only the first school and only the text before the first comma
							// in event_pic_list. An item that lacks these throws JSONException,
							// which ends the loop.
							JSONObject obj = (JSONObject) objs
									.getJSONArray("school_list").get(0);

							list.add(obj.getString("school_name"));
							String temp = objs.getString("event_pic_list")
									.split(",")[0];
							ActListInfo ai = new ActListInfo(objs
									.getString("event_id"), objs
									.getString("event_title"), objs
									.getString("event_begin_time"), list, objs
									.getString("tag_name"), temp, objs
									.getString("post_count"), objs
									.getString("event_end_time"), objs
									.getString("type_name"), objs
									.getString("venues"));
							acts.add(ai);
						}
					} else {
						// Any other code posts 401 with the server's result text for a toast.
						Message msg = Message.obtain();
						msg.what = 401;
						msg.obj = j.getString("result");
						resultHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs in every case and posts 100 with whatever was parsed. The list is then
					// replaced, possibly with an empty one, even after a 401 or a JSONException.
					Message msg = Message.obtain();
					msg.obj = acts;
					msg.what = 100;
					resultHandler.sendMessage(msg);
				}
			} else {
				resultHandler.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * Fetches the next page under the current filter, and its result is appended as 101.
	 */
	Runnable LoadData = new Runnable() {
		public void run() {
			String path = null;
			switch (flagFillter) {
			case 0:
				// The pre-increment advances the page before formatting. After a page-1 load
				// flagNum is 1, so the first load-more asks for page 2 and the next for page 3.
				path = String.format(moren, preferences.getString("authid", "DEFAULT_AUTH_ID"), ++flagNum);
				break;
			case 1:
				path = String.format(renqi, preferences.getString("authid", "DEFAULT_AUTH_ID"), ++flagNum);
				break;
			case 2:
				path = String.format(dengji, preferences.getString("authid", "DEFAULT_AUTH_ID"), ++flagNum);
				break;
			case 3:
				path = String.format(jinxing, preferences.getString("authid", "DEFAULT_AUTH_ID"), ++flagNum);
				break;
			case 4:
				path = String.format(baoming, preferences.getString("authid", "DEFAULT_AUTH_ID"), ++flagNum);
				break;
			}

			String result = HttpUtils.Connection(path, preferences
					.getString("authid", "DEFAULT_AUTH_ID"), getActivity());
			if (result != "-1") {
				List<ActListInfo> acts = new ArrayList<ActListInfo>();
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {

						JSONArray array = new JSONArray(j.getString("result"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject objs = array.getJSONObject(i);
							List<String> list = new ArrayList<String>();
							JSONObject obj = (JSONObject) objs
									.getJSONArray("school_list").get(0);

							list.add(obj.getString("school_name"));
							String temp = objs.getString("event_pic_list")
									.split(",")[0];
							ActListInfo ai = new ActListInfo(objs
									.getString("event_id"), objs
									.getString("event_title"), objs
									.getString("event_begin_time"), list, objs
									.getString("tag_name"), temp, objs
									.getString("post_count"), objs
									.getString("event_end_time"), objs
									.getString("type_name"), objs
									.getString("venues"));
							acts.add(ai);
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 401;
						msg.obj = j.getString("result");
						resultHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Posted as 101 so the handler appends instead of replacing.
					Message msg = Message.obtain();
					msg.obj = acts;
					msg.what = 101;
					resultHandler.sendMessage(msg);
				}
			} else {
				// Undoes the advance so the next pull retries the same page; e.g. a failed page-3
				// request takes flagNum from 3 back to 2.
				flagNum--;
				resultHandler.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * Receives run's messages 0–4 on the main thread, and each starts a 500 ms slide-in on the
	 * matching cover.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (cover1 == null) return;
			switch (msg.what) {
			case 0:
				// 1开始动画
				translateIn.setDuration(500);
				cover1.startAnimation(translateIn);
				break;
			case 1:
				translateIn1.setDuration(500);
				cover2.startAnimation(translateIn1);
				break;
			case 2:
				translateIn2.setDuration(500);
				cover3.startAnimation(translateIn2);
				break;
			case 3:
				translateIn3.setDuration(500);
				cover4.startAnimation(translateIn3);
				break;
			case 4:
				translateIn4.setDuration(500);
				cover5.startAnimation(translateIn4);
				break;
			}
		}
	};

	// Slides the filter options in one after another
	Runnable run = new Runnable() {

		@Override
		public void run() {
			// Sends 0 to 4, each after a 100 ms sleep, so each cover starts 100 ms after the one
			// before. The sleeps run off the main thread.
			for (int i = 0; i < 5; i++) {
				try {
					Thread.sleep(100);
					handler.sendEmptyMessage(i);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Posts to resultHandler, not handler, because resultHandler's cases 0–4 run the slide-outs.
	 */
	Runnable rungone = new Runnable() {

		@Override
		public void run() {
			for (int i = 4; i >= 0; i--) {
				try {
					Thread.sleep(100);
					resultHandler.sendEmptyMessage(i);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * Handles both rungone's slide-out steps 0–4 and the fetch results 100, 101, 401 and 404;
	 * these codes do not overlap.
	 */
	private Handler resultHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (mListView == null) return;
			switch (msg.what) {
			case 0:
				// 1开始动画
				translateOut.setDuration(500);
				cover1.startAnimation(translateOut);
				break;
			case 1:
				translateOut1.setDuration(500);
				cover2.startAnimation(translateOut1);
				break;
			case 2:
				translateOut2.setDuration(500);
				cover3.startAnimation(translateOut2);
				break;
			case 3:
				translateOut3.setDuration(500);
				cover4.startAnimation(translateOut3);
				break;
			case 4:
				translateOut4.setDuration(500);
				cover5.startAnimation(translateOut4);
				break;
			case 100:
				// A new page-1 list resets paging so the next load-more asks for page 2, and a new
				// adapter is built each time.
				flagNum = 1;
				adalist = (ArrayList<ActListInfo>) msg.obj;
				adapter = new ActAdapter(getActivity());
				adapter.clearDeviceList();
				adapter.setDeviceList(adalist);
				mListView.setAdapter(adapter);
				dialog.dissDialog();
				onLoad();
				break;

			case 101:
				// Appends to the current list and hands the whole list to the adapter again.
				adalist.addAll((ArrayList<ActListInfo>) msg.obj);
				adapter.setDeviceList(adalist);
				onLoad();
				break;
			case 401:
				dialog.dissDialog();
				onLoad();
				// Shows the server's result text posted by getData or LoadData.
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 404:
				dialog.dissDialog();
				onLoad();
				// Toast text means "network error".
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		}
	};

	private void onLoad() {
		// Stops both the refresh and load-more indicators, whichever is active, and shows the
		// current time as the last refresh.
		mListView.stopRefresh();
		mListView.stopLoadMore();
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd    HH:mm:ss");
		String date = sDateFormat.format(new Date());
		mListView.setRefreshTime(date);
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 under the current filter.
		new Thread(getData) {
		}.start();
	}

	@Override
	public void onLoadMore() {
		// Each pull starts its own thread, and each run advances the shared flagNum once.
		new Thread(LoadData).start();
	}

}
