/*
 * Runs a chat screen with one contact, named by the "nickname" intent extra. On start, a
 * background thread fetches that contact's messages over HTTP and saves each one to the local
 * FinalDb store. It then posts to the handler hs, which reads a page of up to 10 rows from the
 * store and shows it. Sending posts the typed text on another thread; on success hs appends it to
 * the list and the store. A pull-down refresh reads the next older page, and IV_face's tag records
 * whether the emoticon grid or the soft keyboard is showing.
 */
package com.selnetro.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.adapter.ChatLVAdapter;
import com.selnetro.entity.MessageJson;
import com.selnetro.net.HttpUtils;
import com.selnetro.third.ParserBrowXml;
import com.selnetro.third.Smile;
import com.selnetro.view.DropdownListView;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the header refresh listener so that a pull-down on mListView calls onRefresh to
 * prepend older rows.
 */
public class ChatActivity extends Activity implements DropdownListView.OnRefreshListenerHeader {
	private DropdownListView mListView;
	/**
	 * Stays null until hs first handles code 100; onRefresh and code 200 test for null before
	 * using it.
	 */
	private List<MessageJson> infos;
	private EditText content;
	private ImageView send;
	private TextView title;
	private SimpleDateFormat sd;
	private Intent intent;
	private SharedPreferences sp;
	/**
	 * Set only when the intent carries a "from" extra; it goes to the adapter along with the
	 * user's own "avatar_url".
	 */
	private String fromUrl;
	private String nickname;
	/**
	 * Holds the URL-encoded nickname; nickname is decoded again from it before each database query
	 * and each send.
	 */
	private String nickParam;
	/**
	 * Holds the text captured on the UI thread at each send click; Send and handler code 200 both
	 * read it.
	 */
	private String body;
	private ChatLVAdapter mLvAdapter;
	private List<Smile> smiles = null;
	private ImageView IV_face;// 表情按钮
	private FinalDb db;
	/**
	 * Runs on a background thread started at the end of onCreate, because it makes a blocking
	 * network call and then writes to the database.
	 */
	Runnable getMsg = new Runnable() {

		@Override
		public void run() {
			// onCreate keeps the URL-encoded nickname in nickParam, so it can be placed straight into
			// this query string.
			String path = "https://m.app.example/Account/Message/msg/1.json?authid="
					+ sp.getString("authid", "") + "&nick_name=" + nickParam;
			String result = HttpUtils.Connection(path, sp.getString("authid",
					""), ChatActivity.this);
			// A "-1" reply is treated as a network failure and becomes handler code 404, which
			// shows a toast.
			if (result != "-1") {
				try {
					JSONObject j = new JSONObject(result);
					if (j.getString("code").equals("100")) {
						JSONArray ja = j.getJSONArray("result");
						int count = ja.length();
						// Walks the array from the last index down to 0, so with three results
						// index 2 is saved first and index 0 last.
						for (int i = count - 1; i >= 0; i--) {
							JSONObject jo = ja.getJSONObject(i);
							MessageJson mj = new MessageJson(
									jo.getString("message_id"), jo
											.getString("nick_name"), jo
											.getString("message_body"), jo
											.getString("create_time"), jo
											.getString("message_url"), "1",
									sp.getString("user_id", ""));
							// Fetched rows are stored with type "1" and the current user_id;
							// getChatInfoTo stores the user's own messages with "0".
							db.save(mj);

						}
						hs.sendEmptyMessage(100);

					} else {
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						hs.sendMessage(msg);
					}

				} catch (JSONException e) {

					// A JSON parse failure is only logged and no code is posted, so infos stays
					// null.
					e.printStackTrace();
				}
			} else {
				hs.sendEmptyMessage(404);
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler hs = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				infos = new ArrayList<MessageJson>();
				try {
					nickname = URLDecoder.decode(nickParam, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				// Quotes are doubled so a name inside the double-quoted SQL literal cannot end it
				// early; "id desc limit 10 offset num" returns the newest ten rows first, and with
				// num 0 that is rows 0 to 9.
				List<MessageJson> tt = db.findAllByWhere(MessageJson.class,
						"nick_name=\"" + nickname.replace("\"", "\"\"") + "\" and user_id=\""
								+ sp.getString("user_id", "").replace("\"", "\"\"") + "\"",
						"id desc limit 10 offset " + num);

				// The rows come back newest first, so inserting each one at index 0 puts the
				// oldest at the top and the newest at the bottom.
				for (int i = 0; i < tt.size(); i++) {// 将消息结果放入集合
					infos.add(0, tt.get(i));
				}
				if (infos == null || infos.size() <= 0) {
					infos = new ArrayList<MessageJson>();
				}
				// A new adapter replaces the old one each time code 100 is handled.
				mLvAdapter = new ChatLVAdapter(ChatActivity.this, fromUrl,
						sp.getString("avatar_url", ""));
				mLvAdapter.setList(infos);
				mListView.setAdapter(mLvAdapter);
				// Selecting the position past the last row scrolls the list to the bottom.
				mListView.setSelection(infos.size());
				break;
			case 101:
				Toast.makeText(ChatActivity.this.getApplicationContext(),
						msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 200:
				if (infos == null) {
					// Nothing is shown yet (the first fetch failed or is still running): the message
					// is stored and the first page is read back with it, as the first load does.
					db.save(getChatInfoTo(body));
					content.setText("");
					hs.sendEmptyMessage(100);
					break;
				}
				// getChatInfoTo is called twice, so the list and the database each receive their
				// own MessageJson instance.
				infos.add(getChatInfoTo(body));
				db.save(getChatInfoTo(body));
				// Keeps later pages aligned. After the first load num is 0; one message sent makes
				// it 1, and the next refresh uses offset 11. That skips the new row plus the ten
				// already shown.
				num++;
				mLvAdapter.setList(infos);
				mListView.setSelection(infos.size());
				content.setText("");
				break;
			case 404:
				Toast.makeText(ChatActivity.this.getApplicationContext(),
						"网络错误", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Starts at -10 because init() adds 10 before the first load, which gives offset 0. Each
	 * pull-down refresh adds another 10, so offsets run 0, 10, 20 and so on; each message sent
	 * here while the list is shown adds 1, as it joins the newest rows.
	 */
	private int num = -10;
	
	/**
	 * Starts on a new thread at each send click. It posts authid, nick_name and message_body as
	 * form fields.
	 */
	Runnable Send = new Runnable() {

		@Override
		public void run() {
			String path = "https://m.app.example/Account/Message/msg/1.json";
			sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			try {
				// nickParam was URL-encoded in onCreate. It is decoded here because
				// submitPostData receives it as a raw form parameter.
				nickname = URLDecoder.decode(nickParam, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			params.put("nick_name", nickname);
			params.put("message_body", body);
			String strResult = HttpUtils.submitPostData(path, params, "utf-8",
					ChatActivity.this);
			if (strResult != "-1") {
				try {
					JSONObject j = new JSONObject(strResult);
					// The message is stored locally only after the server accepts it, through
					// handler code 200.
					if (j.getString("code").equals("100")) {
						hs.sendEmptyMessage(200);

					} else {
						Message msg = Message.obtain();
						msg.what = 101;
						msg.obj = j.getString("result");
						hs.sendMessage(msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				hs.sendEmptyMessage(404);
			}
		}
	};
	private InputMethodManager inputManager;// 软键盘管理类
	private GridView GV_faceView;// 表情按钮的网格视图

	/**
	 * A tap on the input field goes through showIMM, which forces the keyboard branch and hides
	 * the grid.
	 */
	private OnClickListener EditContentClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			showIMM();

		}
	};
	// 表情网格的点击监听，把选中的表情插入输入框
	private OnItemClickListener gridViewFaceItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The drawable is looked up by reflection on R.drawable, using the smile's name as the
			// field name.
			Smile smile = smiles.get(position);
			int cursor = content.getSelectionStart();
			try {
				Field f = R.drawable.class.getDeclaredField(smile.getName());
				int j = f.getInt(R.drawable.class);
				Drawable d = getResources().getDrawable(j);
				d.setBounds(0, 0, 60, 60);

				// The text inserted is "img" plus the position, so position 4 inserts "img4". The
				// ImageSpan only changes how it is drawn, and the send click reads it back as
				// plain text.
				String str = "img" + position;
				// 确定ImageSpan
				SpannableString ss = new SpannableString(str);

				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);

				// 使用这个span替换文本"img"
				ss.setSpan(span, 0, str.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				content.getText().insert(cursor, ss);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	};
	// 表情按钮的点击监听事件
	private OnClickListener faceClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {

				// The grid or keyboard is chosen by IV_face's tag in showOrHideIMM; showFace and
				// hideFace set the matching icon.
				showOrHideIMM();

			} catch (Exception c) {
				Log.w("msg", c.getMessage());
			}

		}
	};

	@SuppressLint("SimpleDateFormat")
	private MessageJson getChatInfoTo(String message) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = sDateFormat.format(new Date());
		return new MessageJson("1", nickname, message, date, "",
				"0", sp.getString("user_id", ""));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_main);
		// Opens the store named "msg" at version 1; the upgrade callback empties user_msg.
		db = FinalDb.create(this, "msg", true, 1, new FinalDb.DbUpdateListener() {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				//执行sql语句：DELETE FROM user_msg WHERE 1 = 1
				db.execSQL("DELETE FROM user_msg WHERE 1 = 1");
			}
		});
		intent = getIntent();
		// init must run first: it sets num to 0 and finds the views that InitGridView and the
		// listeners below need.
		init();
		InitGridView();
		IV_face.setOnClickListener(faceClickListener);
		GV_faceView.setOnItemClickListener(gridViewFaceItemClickListener);
		// The title shows the raw nickname; nickParam keeps its URL-encoded form for the GET request.
		nickname = intent.getStringExtra("nickname");
		if (intent.getStringExtra("from") != null) {
			fromUrl = intent.getStringExtra("from");
		}
		content.setOnClickListener(EditContentClickListener);
		sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
		title.setText(nickname);
		try {
			nickParam = URLEncoder.encode(nickname, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Started last because getMsg reads sp and nickParam, which are set just above.
		new Thread(getMsg) {
		}.start();

	}

	private void init() {
		title = (TextView) findViewById(R.id.title);
		// On the first call this moves num from -10 to 0.
		num = num + 10;
		
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		send = (ImageView) findViewById(R.id.send);
		GV_faceView = (GridView) findViewById(R.id.tweet_pub_faces);
		IV_face = (ImageView) this.findViewById(R.id.biaoqing);
		content = (EditText) findViewById(R.id.content);
		content.clearFocus();
		mListView = (DropdownListView) findViewById(R.id.message_chat_listview);
		
		sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mListView.setOnRefreshListenerHead(this);
		send.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is read here on the UI thread, before the thread starts.
				body = content.getText().toString();
				new Thread(Send) {
				}.start();

			}
		});
		// Returning false leaves the touch to the list, so scrolling and pull-down refresh still
		// work while the keyboard hides.
		mListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftInputView();
				}
				return false;
			}
		});
	}

	/**
	 * 把表情图片加载到网格中
	 * 
	 * */
	public void addexpression(Context context, List<Smile> smiles,
			GridView gridView) throws Exception {
		ArrayList<HashMap<String, Object>> lstImageItem = new ArrayList<HashMap<String, Object>>();
		// Reads exactly the first 27 entries; List.get throws if smiles is shorter, and
		// InitGridView catches the exception.
		for (int i = 0; i < 27; i++) {
			Smile smile = smiles.get(i);
			if (smile != null) {

				HashMap<String, Object> map = new HashMap<String, Object>();

				Field f = R.drawable.class.getDeclaredField(smile.getName());
				map.put("ItemImage", f.getInt(R.drawable.class));

				lstImageItem.add(map);
			}
		}

		SimpleAdapter saImageItems = new SimpleAdapter(context, lstImageItem, // 数据来源
				R.layout.brow_item, // brow_item的XML实现
				// 动态数组与ImageItem对应的子项
				new String[] { "ItemImage" }, // ImageItem的XML文件里面的一个ImageView ID
				new int[] { R.id.iv_brow });
		// A transparent selector removes the highlight drawn on the pressed grid cell.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setAdapter(saImageItems);
	}

	/**
	 * 初始化表情网格
	 */
	private void InitGridView() {
		try {
			// Parses assets/brow.xml into smiles; any failure here is only logged and leaves the
			// grid without items.
			InputStream inputStream = getResources().getAssets().open(
					"brow.xml");
			smiles = ParserBrowXml.getInfo(inputStream);

			addexpression(this, smiles, GV_faceView);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOrHideIMM() {
		// A null tag means the grid is hidden, so a tap shows it and closes the keyboard.
		if (IV_face.getTag() == null) { // 显示表情选择框
			inputManager.hideSoftInputFromWindow(IV_face.getWindowToken(), 0);
			showFace();
		} else {
			content.requestFocus();// 取得焦点
			// 立即弹出软键盘
			inputManager.showSoftInput(content, 0);
			hideFace();
		}
	}

	/**
	 * 显示表情
	 */
	private void showFace() {
		IV_face.setTag(1);
		IV_face.setImageResource(R.drawable.key_borad);
		GV_faceView.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏表情
	 */
	private void hideFace() {
		IV_face.setTag(null);
		IV_face.setImageResource(R.drawable.biaoqing_img);
		GV_faceView.setVisibility(View.GONE);
	}

	/**
	 * 显示软键盘
	 */
	private void showIMM() {
		IV_face.setTag(1);
		showOrHideIMM();
	}

	@Override
	public void onRefresh() {
		// Calling onRefreshCompleteHeader here still lets the pull-down header finish.
		if (infos == null) {// nothing shown yet, so there is no older page to add
			mListView.onRefreshCompleteHeader();
			return;
		}
		// Moves to the next older page, so num 0 becomes 10 and rows 10 to 19 are read.
		num = num + 10;
		try {
			nickname = URLDecoder.decode(nickParam, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		List<MessageJson> t = db.findAllByWhere(MessageJson.class,
				"nick_name=\"" + nickname.replace("\"", "\"\"") + "\" and user_id=\""
						+ sp.getString("user_id", "").replace("\"", "\"\"") + "\"",
				"id desc limit 10 offset " + num);
		for (int i = 0; i < t.size(); i++) {// 将消息结果放入集合
			// Inserting at index 0 keeps the older page above the rows already shown, oldest at
			// the top.
			infos.add(0, t.get(i));
		}
		mLvAdapter.setList(infos);
		mListView.onRefreshCompleteHeader();

	}

	public void hideSoftInputView() {
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden only if the window's soft input mode is not "state hidden" and
		// some view has focus, because the window token comes from that focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
		
	}

	public void goback(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
