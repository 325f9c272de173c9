/*
 * Lets the user pick a birthday and saves it to the account on the server and in the Userinfo
 * preferences. init fills the DatePicker from the "data" extra. The save click shows a progress
 * dialog and runs getData on a new thread. getData posts the authid and the date, stores the date
 * locally when the server answers code 100, and messages handler h. The handler dismisses the
 * dialog, then either returns result code 4 with data "ok" or toasts the server's text. Going back
 * returns result code 1 with data "no".
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoBirthdayActivity extends Activity {

	private DatePicker datePicker;
	private TextView save;
	private Intent intent;
	private SharedPreferences sp;
	private AlertDialog m_pDialog;
	private String birthdayText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.birthday_layout);
		init();
	}

	private void init() {
		intent = getIntent();
		String temp = intent.getStringExtra("data");
		birthdayText = temp;
		save = (TextView) findViewById(R.id.save);
		datePicker = (DatePicker) findViewById(R.id.birthday);
		// The literal "null" means there is no stored birthday. Otherwise the text is split on
		// "-": "1998-3-15" sets year 1998, month index 2 (DatePicker months start at zero) and day
		// 15.
		if (!temp.equals("null")) {
			datePicker.updateDate(Integer.parseInt(temp.split("-")[0]),
					Integer.parseInt(temp.split("-")[1]) - 1,
					Integer.parseInt(temp.split("-")[2]));
		}
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog = new AlertDialog();
				m_pDialog.getDialog(UserinfoBirthdayActivity.this);
				// The month is shifted back by one and nothing is zero-padded, so 15 March 1998 is
				// sent as "1998-3-15".
				birthdayText = datePicker.getYear() + "-"
						+ (datePicker.getMonth() + 1) + "-"
						+ datePicker.getDayOfMonth();
				if (birthdayText != null && !birthdayText.equals("")) {
					Thread t = new Thread(getData);
					t.start();
				} else {
					Toast.makeText(UserinfoBirthdayActivity.this,
							"请选择出生日期后保存", 1000).show();
				}
			}
		});
	}

	// 返回
	public void goback(View v) {
		intent.putExtra("data", "no");
		setResult(1, intent);
		finish();
	}

	Runnable getData = new Runnable() {
		public void run() {
			// 获取sharedpreferences对象
			SharedPreferences sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);	// onDestroy 会置空字段
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			params.put("birthday", birthdayText);
			String strUrlPath = "https://m.campus.example/account/edit/self/1.json";
			String strResult = HttpUtils.submitPostData(strUrlPath, params,
					"utf-8", UserinfoBirthdayActivity.this);
			JSONObject j;
			try {
				j = new JSONObject(strResult);

				// Only code "100" is success. The new date is committed to preferences before the
				// handler closes the page.
				if (j.getString("code").equals("100")) {
					SharedPreferences.Editor e = sp.edit();
					e.putString("birthday", birthdayText);
					e.commit();
					h.sendEmptyMessage(0);
				} else {
					Message m = Message.obtain();
					m.obj = j.getString("result");
					m.what = 1;
					h.sendMessage(m);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A response that is not valid JSON is sent as what 1 with fixed text, so the
				// handler still dismisses the dialog and shows it like a server message.
				h.sendMessage(Message.obtain(h, 1, "网络错误"));
			}
			Log.i("campus", strResult);
		};
	};

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (m_pDialog == null) return;	// 页面已销毁
			m_pDialog.dissDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				intent.putExtra("data", "ok");
				Toast.makeText(UserinfoBirthdayActivity.this, "修改成功", Toast.LENGTH_LONG)
						.show();
				// Result code 4 with data "ok" tells the launching screen that the birthday was
				// changed.
				setResult(4, intent);
				finish();
				break;

			case 1:
				if (msg.obj != "" && msg.obj != null) {
					Toast.makeText(UserinfoBirthdayActivity.this,
							msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intent = null;
		sp = null;
		m_pDialog = null;
		setContentView(R.layout.view_null);
		System.gc();
	}
}
