/*
 * Loads one event's details on a background thread, fills the page from them, and lets the user
 * join, like, bookmark, comment on or report the event, or open a recent participant. Every
 * network Runnable reports back through the handler with a message code: 100 details ready, 101
 * server error text, 200 join result, 300 new like id, 400 new bookmark id, 404 network failure.
 * Only the handler touches the views. show() reads info, join_id and join_count, which getInfo
 * fills before sending 100. A successful join starts getInfo again so counts and participants
 * refresh.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.entity.ActInfo;
import com.selnetro.net.HttpUtils;
import com.selnetro.tools.StreamTool;
import com.selnetro.view.AlertDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class ActinfoActivity extends Activity {

	/**
	 * Taken from the launching intent's "event_id" extra. It is sent with every request and passed
	 * to the comment and report screens.
	 */
	private String event_id;
	private ActInfo info;
	/**
	 * Kept beside info because show() uses them for the signup count and for the "0" (not joined)
	 * check.
	 */
	private String join_id, join_count;
	private ImageView banner, img1, img2, guanfang, cover1_img, zanIMG;
	private TextView title, tagname, school, stateText, begintime, endtime, maxnum,
			level, been, join, address, content, bmNum, bmText;
	private LinearLayout showPic, pinglun, baoming, zan, cover1, cover3;
	/**
	 * Five participant avatar slots. headNames holds the nickname shown in the matching slot, so a
	 * tap can open that user's page.
	 */
	private ImageView[] heads = new ImageView[5];
	private String[] headNames = new String[5];
	private DisplayImageOptions options;
	private SharedPreferences sp;
	private AlertDialog dialog;

	/**
	 * Clears the parsed details and swaps in an empty layout, which detaches this page's views
	 * from the window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		info = null;
		setContentView(R.layout.view_null);
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_info_layout_1);
		// A banner placeholder for empty or not-yet-loaded images. The same options serve the
		// banner, the thumbnails and the avatars.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.act_banner_none)
				.showImageForEmptyUri(R.drawable.act_banner_none).cacheInMemory()
				.cacheOnDisc().build();
		init();
	}

	private void init() {
		event_id = getIntent().getStringExtra("event_id");
		banner = (ImageView) findViewById(R.id.banner);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);
		showPic = (LinearLayout) findViewById(R.id.showPic);
		guanfang = (ImageView) findViewById(R.id.guanfang);
		title = (TextView) findViewById(R.id.title);
		tagname = (TextView) findViewById(R.id.tagname);
		school = (TextView) findViewById(R.id.school);
		stateText = (TextView) findViewById(R.id.stateText);
		begintime = (TextView) findViewById(R.id.begintime);
		endtime = (TextView) findViewById(R.id.endtime);
		maxnum = (TextView) findViewById(R.id.maxnum);
		level = (TextView) findViewById(R.id.level);
		been = (TextView) findViewById(R.id.been);
		join = (TextView) findViewById(R.id.join);
		address = (TextView) findViewById(R.id.address);
		content = (TextView) findViewById(R.id.content);
		bmNum = (TextView) findViewById(R.id.bmNum);
		bmText = (TextView) findViewById(R.id.bmText);
		zanIMG = (ImageView) findViewById(R.id.zanIMG);
		cover1_img = (ImageView) findViewById(R.id.cover1_img);
		pinglun = (LinearLayout) findViewById(R.id.pinglun);
		baoming = (LinearLayout) findViewById(R.id.baoming);
		zan = (LinearLayout) findViewById(R.id.zan);
		cover1 = (LinearLayout) findViewById(R.id.cover1);
		cover3 = (LinearLayout) findViewById(R.id.cover3);
		heads[0] = (ImageView) findViewById(R.id.head_cover1);
		heads[1] = (ImageView) findViewById(R.id.head_cover2);
		heads[2] = (ImageView) findViewById(R.id.head_cover3);
		heads[3] = (ImageView) findViewById(R.id.head_cover4);
		heads[4] = (ImageView) findViewById(R.id.head_cover5);
		// k is a final copy of i so each listener keeps its own slot index. The name is read from
		// headNames at click time, so it reflects the latest show().
		for (int i = 0; i < 5; i++) {
			final int k = i;
			heads[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ActinfoActivity.this, OtherInfo.class);
					intent.putExtra("nick_name", headNames[k]);
					startActivity(intent);
				}
			});
		}
		pinglun.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActinfoActivity.this, ActPLActivity.class);
				intent.putExtra("event_id", event_id);
				startActivity(intent);
			}
		});
		cover3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActinfoActivity.this, Jubao.class);
				// The report screen gets the id field name, the category and the id value as three
				// separate extras.
				intent.putExtra("tagname", "event_id");
				intent.putExtra("tag", "events");
				intent.putExtra("data", event_id);
				startActivity(intent);
			}
		});
		// Each tap on join, like or bookmark starts a new request thread of its own.
		baoming.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(Join).start();
			}
		});
		zan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(Favor).start();
			}
		});
		cover1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new Thread(Watch).start();
			}
		});
		// The loading dialog opens before the first fetch, and the handler closes it on codes 100,
		// 101 and 404.
		dialog = new AlertDialog();
		dialog.getDialog(ActinfoActivity.this);
		new Thread(getInfo).start();
	}

	public void goback(View v) {
		finish();
	}

	/**
	 * 获取活动详情
	 */
	Runnable getInfo = new Runnable() {
		@Override
		public void run() {
			// The stored authid is sent both as a query parameter and as an argument to the
			// connection helper.
			sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
			String path = "https://m.campus-events.example/events/detail/index/1.json?authid=%s&event_id=%s";
			path = String.format(path, sp.getString("authid", ""), event_id);
			String result = HttpUtils.Connection(path, sp.getString("authid", ""), ActinfoActivity.this);
			// The helper's "-1" result stands for a failed connection and is reported as 404.
			if (!"-1".equals(result)) {
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {
						JSONObject jo = j.getJSONObject("result");
						List<String> pics = new ArrayList<String>();
						// The picture list arrives as one comma-separated string. Empty pieces are
						// dropped, so "a,,b" gives [a, b] and "" gives an empty list.
						for (String s : jo.getString("event_pic_list").split(",")) {
							if (!s.equals("")) {
								pics.add(s);
							}
						}
						List<String> schools = new ArrayList<String>();
						JSONArray sa = jo.getJSONArray("school_list");
						for (int i = 0; i < sa.length(); i++) {
							schools.add(sa.getJSONObject(i).getString("school_name"));
						}
						List<String> headicon = new ArrayList<String>();
						ArrayList<String> nickname = new ArrayList<String>();
						// headicon and nickname are filled in step, so index i in one matches
						// index i in the other.
						JSONArray ma = jo.getJSONArray("members");
						for (int i = 0; i < ma.length(); i++) {
							headicon.add(ma.getJSONObject(i).getString("avatar_url"));
							nickname.add(ma.getJSONObject(i).getString("nick_name"));
						}
						join_id = jo.getString("join_id");
						join_count = jo.getString("join_count");
						info = new ActInfo(jo.getString("favor_id"), jo.getString("collection_id"),
								jo.getString("event_id"), jo.getString("event_title"), pics,
								jo.getString("event_begin_time"), jo.getString("event_end_time"),
								jo.getString("member_number_limit"), jo.getString("member_level_limit"),
								jo.getString("join_reward"), jo.getString("venues"),
								jo.getString("event_comment"), jo.getString("tag_name"), schools,
								headicon, jo.getString("type_name"), jo.getString("join_modle"),
								nickname, jo.getString("detail_url"));
						// info is assigned before message 100 is sent, so show() on the main
						// thread sees the new details.
						handler.sendEmptyMessage(100);
					} else {
						// A code other than "100" carries a readable message in "result", which is
						// shown as a toast.
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Malformed or incomplete JSON is handled the same way as a network failure.
					handler.sendEmptyMessage(404);
				}
			} else {
				handler.sendEmptyMessage(404);
			}
		}
	};

	/**
	 * 报名
	 */
	Runnable Join = new Runnable() {
		@Override
		public void run() {
			send("https://m.campus-events.example/events/join/index/1.json", null, 200);
		}
	};

	/**
	 * 点赞/取消点赞
	 */
	Runnable Favor = new Runnable() {
		@Override
		public void run() {
			send("https://m.campus-events.example/events/favor/index/1.json", "favor_id", 300);
		}
	};

	/**
	 * 收藏/取消收藏
	 */
	Runnable Watch = new Runnable() {
		@Override
		public void run() {
			send("https://m.campus-events.example/events/watch/index/1.json", "collection_id", 400);
		}
	};

	/**
	 * Posts authid and event_id to path and turns the reply into a handler message. On code "100"
	 * the message uses what and carries either the plain result string (key null) or the named
	 * field of the result object. Any other code becomes 101 with the server's text. A "-1" reply
	 * becomes 404. A JSON error sends no message at all, so the page shows nothing for that tap.
	 */
	private void send(String path, String key, int what) {
		sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("authid", sp.getString("authid", ""));
		params.put("event_id", event_id);
		String result = HttpUtils.submitPostData(path, params, "utf-8", ActinfoActivity.this);
		if (!"-1".equals(result)) {
			try {
				JSONObject j = new JSONObject(result);
				Message msg = Message.obtain();
				if (j.getString("code").equals("100")) {
					msg.what = what;
					msg.obj = key == null ? j.getString("result") : j.getJSONObject("result").getString(key);
				} else {
					msg.what = 101;
					msg.obj = j.getString("result");
				}
				handler.sendMessage(msg);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			handler.sendEmptyMessage(404);
		}
	}

	/**
	 * Must run on the main thread after info is set. Only the handler calls it, on code 100.
	 */
	private void show() {
		List<String> pics = info.getEvent_pic_list();
		// Picture 1 fills the banner and pictures 2 and 3 fill the thumbnail row. With one picture
		// the row is hidden; with two, only the second thumbnail is hidden. Each URL gets a fixed
		// suffix before loading.
		if (pics.size() > 0) {
			ImageLoader.getInstance().displayImage(pics.get(0) + "@520h_1l.jpg", banner, options);
		}
		if (pics.size() > 1) {
			showPic.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(pics.get(1) + "@320h_1l.jpg", img1, options);
			if (pics.size() > 2) {
				img2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(pics.get(2) + "@320h_1l.jpg", img2, options);
			} else {
				img2.setVisibility(View.GONE);
			}
		} else {
			showPic.setVisibility(View.GONE);
		}
		title.setText(info.getEvent_title());
		tagname.setText(info.getTag_name());
		// Names are joined with spaces and trimmed, so ["A", "B"] shows "A B" and an empty list
		// shows nothing.
		String s = "";
		for (String name : info.getSchool()) {
			s += name + " ";
		}
		school.setText(s.trim());
		// The type text selects the badge. Any type other than the two listed gets the school
		// badge.
		if (info.getTypename().equals("官方")) {
			guanfang.setImageResource(R.drawable.gf_act);
		} else if (info.getTypename().equals("社团")) {
			guanfang.setImageResource(R.drawable.st_act);
		} else {
			guanfang.setImageResource(R.drawable.act_school);
		}
		// 与ActAdapter相同：开始时间已过且结束时间未到为进行中，已过结束时间为已结束，否则为报名中
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		// If either time fails to parse, the status label keeps its layout text.
		try {
			if (StreamTool.DateCompare(date, info.getEvent_begin_time())) {
				if (StreamTool.DateCompare(info.getEvent_end_time(), date)) {
					stateText.setText("进行中");
					stateText.setBackgroundResource(R.drawable.redtext_borders);
					stateText.setTextColor(getResources().getColor(R.color.red_r));
				} else {
					stateText.setText("已结束");
					stateText.setBackgroundResource(R.drawable.grey_text_borders);
					stateText.setTextColor(getResources().getColor(R.color.grey));
				}
			} else {
				stateText.setText("报名中");
				stateText.setBackgroundResource(R.drawable.orgtext_borders);
				stateText.setTextColor(getResources().getColor(R.color.act_yellow));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		begintime.setText("开始时间：" + info.getEvent_begin_time());
		endtime.setText("结束时间：" + info.getEvent_end_time());
		maxnum.setText("人数上限：" + info.getMember_number_limit() + "人");
		level.setText("等级要求：" + info.getMember_level_limit() + "级以上（包含）");
		been.setText("参加奖励：" + info.getJoin_reward() + "微豆");
		join.setText("参加方式：" + info.getJoin_modle());
		address.setText("活动地点：" + info.getVenues());
		content.setText(info.getEvent_comment());
		bmNum.setText("已报名(" + join_count + ")");
		// A join_id of "0" means the user has not joined. Any other value shows the joined label.
		bmText.setText(join_id.equals("0") ? "我要报名" : "已报名");
		// 显示最新的5位参与者
		List<String> icons = info.getHeadicon();
		// Members are taken in list order with the newest at the end. With 7 members, start is 2
		// and the slots show indices 2 to 6. With 3 members, start is 0 and heads[3] and heads[4]
		// are hidden.
		int start = Math.max(0, icons.size() - 5);
		for (int i = 0; i < 5; i++) {
			if (start + i < icons.size()) {
				headNames[i] = info.getNickname().get(start + i);
				heads[i].setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(icons.get(start + i), heads[i], options);
			} else {
				heads[i].setVisibility(View.GONE);
			}
		}
		// An id of "0" selects the outline icon. Any other id means the event is liked or
		// bookmarked.
		zanIMG.setImageResource(info.getFavor_id().equals("0") ? R.drawable.act_zan : R.drawable.act_zans);
		cover1_img.setImageResource(info.getCollection_id().equals("0") ? R.drawable.act_shoucang : R.drawable.act_shoucangs);
	}

	/**
	 * Created on the main thread together with the activity, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dialog.dissDialog();
				show();
				break;
			case 101:
				dialog.dissDialog();
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 200:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// Refetches after joining so the count, the joined label and the avatars reflect
				// the new state. The toast shows the server's text.
				new Thread(getInfo).start();
				break;
			case 300:
				// Only the icon changes here. info keeps the old favor id until the next fetch.
				zanIMG.setImageResource(msg.obj.toString().equals("0") ? R.drawable.act_zan : R.drawable.act_zans);
				break;
			case 400:
				cover1_img.setImageResource(msg.obj.toString().equals("0") ? R.drawable.act_shoucang : R.drawable.act_shoucangs);
				Toast.makeText(getApplicationContext(), "操作成功", Toast.LENGTH_SHORT).show();
				break;
			case 404:
				dialog.dissDialog();
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
}
