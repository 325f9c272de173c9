/*
 * Builds the home screen: onCreateView inflates the layout, wires two login-gated buttons, then
 * starts four threads that fetch banners, posts, goods and events. Each runnable parses its JSON
 * into a working list and posts it to Handler h under a what code: 200 for banners, 100 for posts,
 * 400 for goods, 300 for events. Code 101 is a network failure and 102 a server message. h puts
 * each list into a new adapter on the matching view. The threads are not ordered, so each section
 * renders independently whenever its result arrives.
 */
package com.selnetro.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnetro.activity.FirstLoginActivity;
import com.selnetro.activity.LuckyLoginActivity;
import com.selnetro.activity.R;
import com.selnetro.activity.UserinfoLoginActivity;
import com.selnetro.adapter.BeenAdapter;
import com.selnetro.adapter.ImageAdapter;
import com.selnetro.adapter.IndexActAdapter;
import com.selnetro.adapter.IndexListAdapter;
import com.selnetro.adapter.MyGridView;
import com.selnetro.entity.ActListInfo;
import com.selnetro.entity.Blog;
import com.selnetro.entity.Goods;
import com.selnetro.entity.IndexBanner;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.CircleFlowIndicator;
import com.selnetro.third.ScrollViewExtend;
import com.selnetro.third.ViewFlow;
import com.selnetro.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面 首页界面
 *
 */
@SuppressWarnings("javadoc")
public class SelnetroFragment extends ListFragment {

	private ViewFlow viewFlow;
	private ImageAdapter ia;
	private ArrayList<Blog> templist = new ArrayList<Blog>(); // 帖子信息
	private ArrayList<Blog> maoplist = new ArrayList<Blog>(); // 帖子信息
	private ArrayList<IndexBanner> tempblist = new ArrayList<IndexBanner>(); // banner
																				// 信息
	private ArrayList<IndexBanner> indexblist = new ArrayList<IndexBanner>(); // banner
																				// 信息
	private IndexListAdapter ila;
	private MyListView mplist;
	private MyGridView act_grid; // 活动
	private IndexActAdapter ac; // 活动
	private List<ActListInfo> actlist = new ArrayList<ActListInfo>(); // 活动
	private ArrayList<ActListInfo> adalist = new ArrayList<ActListInfo>(); // 活动
	private ScrollViewExtend scrollView1;
	private MyGridView regional1; // 失物招领
	private ArrayList<Goods> tempgdlist = new ArrayList<Goods>(); // 信息
	private ArrayList<Goods> gdlist = new ArrayList<Goods>(); // 信息
	private BeenAdapter ba; // 失物招领
	/**
	 * Reads the "Userinfo" preferences. An empty or missing authid is treated as not logged in by
	 * both button handlers.
	 */
	private SharedPreferences sp;
	private LinearLayout qiandao, choujiang;
	private CircleFlowIndicator indic;

	// 失物招领线程

	Runnable getBeen = new Runnable() {

		@Override
		public void run() {
			String path = "https://m.campus.example/Market/Index/index/1.json";
			String result = HttpUtils.Connection(path);
			if (result != "-1") {
				JSONObject j;
				try {
					j = new JSONObject(result);
					if (j.getString("code").equals("100")) {
						// Clearing stops a repeated run from appending duplicates. The same list
						// object is then handed to the handler and becomes gdlist.
						if (tempgdlist.size() > 0) {
							tempgdlist.clear();
						}
						JSONArray ja = j.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject json = ja.getJSONObject(i);
							Goods g = new Goods(json.getString("item_id"),
									json.getString("goods_name"),
									json.getString("goods_pic_list"),
									json.getString("price"));
							if (g != null) {
								tempgdlist.add(g);
							}
						}
						// Message 400 is sent only after the whole array parses. A JSONException
						// sends nothing, so the goods grid keeps its previous adapter or stays
						// empty.
						Message msg = Message.obtain();
						msg.what = 400;
						msg.obj = tempgdlist;
						h.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.what = 102;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	// 帖子数据
	Runnable getMpData = new Runnable() {

		@Override
		public void run() {
			String path = "https://m.campus.example/blog/index/index/1.json";
			String result = HttpUtils.Connection(path);
			if (!result.equals("-1")) {
				JSONObject js;
				try {
					js = new JSONObject(result);
					// Both a "100" code and a non-empty result are required. An empty result
					// string takes the 102 branch and is toasted as-is.
					if (js.getString("code").equals("100")
							&& !js.getString("result").equals("")) {
						if (templist.size() > 0) {
							templist.clear();
						}
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							// Only the first comma-separated media entry is kept. For example,
							// "a.jpg,b.jpg" gives "a.jpg", and an empty media_list gives ""
							// because split returns one empty element.
							Blog b = new Blog(j.getString("blog_id"),
									j.getString("user_id"),
									j.getString("tag_id"), j.getString(
											"media_list").split(",")[0],
									j.getString("blog_body"),
									j.getString("favor_count"),
									j.getString("create_time"),
									j.getString("post_count"),
									j.getString("nick_name"),
									j.getString("sex"), j.getString("level"),
									j.getString("avatar_url"),
									j.getString("tag_name"));
							if (b != null) {
								templist.add(b);
							}
						}
						// Sent only when every entry parsed. On a JSONException no message goes
						// out and the list is not rebound.
						Message msg = Message.obtain();
						msg.obj = templist;
						msg.what = 100;
						h.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.obj = js.getString("result");
						msg.what = 102;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				h.sendEmptyMessage(101);
			}
		}
	};

	// 活动数据
	Runnable getActData = new Runnable() {

		@Override
		public void run() {
			// getActivity is needed for the preferences, so a detached fragment returns here
			// without posting any message.
			if (getActivity() == null) return;
			String path = "https://m.campus.example/events/index/index/authid/%s/page/1.json";
			sp = getActivity().getSharedPreferences("Userinfo",
					android.content.Context.MODE_PRIVATE);
			// The stored authid fills the %s in the path and is also passed to Connection. When no
			// authid is stored, the default string is used for both.
			path = String.format(path,
					sp.getString("authid", "AUTH_ID_PLACEHOLDER"));
			String result = HttpUtils.Connection(path,
					sp.getString("authid", "AUTH_ID_PLACEHOLDER"), getActivity());
			if (result != "-1") {
				JSONObject j;
				try {
					j = new JSONObject(result);
					if (j.getString("code").equals("100")) {
						if (actlist.size() > 0) {
							actlist.clear();
						}
						JSONArray ja = new JSONArray(j.getString("result"));
						// Exactly the first four events are taken, and only when at least four
						// exist. With three events actlist stays empty, and case 300 then leaves
						// the grid alone.
						if (ja.length() >= 4) {
							for (int i = 0; i < 4; i++) {
								JSONObject js = ja.getJSONObject(i);
								List<String> list = new ArrayList<String>();
								// Only the first school's name goes into the list. An empty
								// school_list throws a JSONException, and the finally block then
								// sends whatever events were already added.
								JSONObject jj = (JSONObject) js
										.getJSONArray("school_list").get(0);
								list.add(jj.getString("school_name"));
								String temp = js.getString("event_pic_list")
										.split(",")[0];
								ActListInfo a = new ActListInfo(js.getString("event_id"), js.getString("event_title"), js.getString("event_begin_time"), list, js.getString("tag_name"), temp, js.getString("post_count"), js.getString("event_end_time"), js.getString("type_name"), js.getString("venues"));
								actlist.add(a);
							}
						}
					} else {
						Message msg = Message.obtain();
						msg.what = 102;
						msg.obj = j.getString("result");
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Sent after success, server error and parse failure alike, so message 300
					// always follows a returned request, possibly with an empty or partial list.
					Message msg = Message.obtain();
					msg.obj = actlist;
					msg.what = 300;
					h.sendMessage(msg);
				}
			} else {
				h.sendEmptyMessage(101);
			}
		}
	};
	// 首页banner
	Runnable getBanData = new Runnable() {

		@Override
		public void run() {
			String path = "https://m.campus.example/home/index/getad/1.json";
			String result = HttpUtils.Connection(path);
			if (!result.equals("-1")) {
				JSONObject js;
				try {
					js = new JSONObject(result);
					if (js.getString("code").equals("100")
							&& !js.getString("result").equals("")) {
						if (tempblist.size() > 0) {
							tempblist.clear();
						}
						// Each banner keeps its picture URL and link URL. The list is posted as
						// message 200 only if the whole array parses.
						JSONArray ja = js.getJSONArray("result");
						for (int i = 0; i < ja.length(); i++) {
							JSONObject j = ja.getJSONObject(i);
							IndexBanner ib = new IndexBanner(
									j.getString("ad_pic_url"),
									j.getString("ad_url"));
							if (ib != null) {
								tempblist.add(ib);
							}
						}
						Message msg = Message.obtain();
						msg.obj = tempblist;
						msg.what = 200;
						h.sendMessage(msg);
					} else {
						Message msg = Message.obtain();
						msg.obj = js.getString("result");
						msg.what = 102;
						h.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				h.sendEmptyMessage(101);
			}
		}
	};

	/*
	 * 滚动回顶部
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Resets the outer scroll view to the top each time the fragment resumes. scrollView1 is
		// set in onCreateView, which runs before onResume.
		scrollView1.scrollTo(0, 0);
	}

	private Handler h = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Results can arrive after the fragment is detached. Without this check, the adapters
			// and Toasts would receive a null context.
			if (getActivity() == null) return;
			switch (msg.what) {
			case 100:
				// ListView显示帖子
				maoplist = (ArrayList<Blog>) msg.obj;
				ila = new IndexListAdapter(getActivity());
				ila.clearDeviceList();
				ila.setDeviceList(maoplist);
				mplist.setAdapter(ila);
				break;
			case 101:
				Toast.makeText(getActivity(), "网络错误", Toast.LENGTH_SHORT)
						.show();
				break;
			case 102:
				Toast.makeText(getActivity(), msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
				break;
			case 200:
				// viewFlow显示首页banner
				indexblist = (ArrayList<IndexBanner>) msg.obj;
				// The side buffer is sized to the banner count, and the timing, start position and
				// auto-flow timer are configured before the adapter is attached.
				viewFlow.setmSideBuffer(indexblist.size());
				viewFlow.setTimeSpan(4500);
				viewFlow.setSelection(3000);
				viewFlow.startAutoFlowTimer();
				ia = new ImageAdapter(getActivity(), indexblist);
				viewFlow.setAdapter(ia);
				break;
			case 300:
				adalist = (ArrayList<ActListInfo>) msg.obj;
				// An empty event list keeps whatever adapter act_grid already had instead of
				// binding an empty one.
				if (adalist.size() > 0) {
					ac = new IndexActAdapter(getActivity());
					ac.clearDeviceList();
					ac.setDeviceList(adalist);
					act_grid.setAdapter(ac);
				}
				break;
			case 400:
				gdlist = (ArrayList<Goods>) msg.obj;
				ba = new BeenAdapter(getActivity());
				ba.clearDeviceList();
				ba.setDeviceList(gdlist);
				regional1.setAdapter(ba);
				break;
			}
		}
	};

	/*
	 * 创建iwxiao_layout (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.ListFragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.selnetro_layout, container, false);
		viewFlow = (ViewFlow) v.findViewById(R.id.viewflow);
		// This local indicator, not the indic field, is the one attached to the ViewFlow.
		CircleFlowIndicator indic = (CircleFlowIndicator) v
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		act_grid = (MyGridView) v.findViewById(R.id.act_grid);
		scrollView1 = (ScrollViewExtend) v.findViewById(R.id.scrollView1);
		// New lists on each view creation mean adapters from an earlier view keep their old lists,
		// while later results fill these new ones.
		actlist = new ArrayList<ActListInfo>();
		adalist = new ArrayList<ActListInfo>();
		mplist = (MyListView) v.findViewById(android.R.id.list);
		regional1 = (MyGridView) v.findViewById(R.id.regional1);
		sp = getActivity().getSharedPreferences("Userinfo",
				android.content.Context.MODE_PRIVATE);
		qiandao = (LinearLayout) v.findViewById(R.id.qiandao);
		choujiang = (LinearLayout) v.findViewById(R.id.choujiang);
		choujiang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without an authid the user is sent to the login screen. Otherwise the button
				// opens LuckyLoginActivity.
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(getActivity(), "请您登陆后抽奖",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							UserinfoLoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							LuckyLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		qiandao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same gate as the other button: with no authid the user is sent to login,
				// otherwise FirstLoginActivity opens.
				if (sp.getString("authid", "").equals("")) {
					Toast.makeText(getActivity(), "请您登陆后签到",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(getActivity(),
							UserinfoLoginActivity.class);
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(getActivity(),
							FirstLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// The threads start only after every view the handler touches has been found, so no result
		// can reach an unassigned view.
		new Thread(getBanData).start();
		new Thread(getMpData).start();
		new Thread(getBeen).start();
		new Thread(getActData).start();
		return v;
	}

}
