/*
 * Lets the user choose between two gender options and saves the choice to the account on the
 * server and in the Userinfo preferences. The two TextViews act as a toggle: a click swaps their
 * border drawables and text colours and sets sexText. onResume repaints the same state from
 * sexText. init replaces sexText with the "data" extra. The save click shows a progress dialog and
 * runs getData on a new thread. getData posts the authid and sex, stores sex locally on code 100,
 * and messages handler h, which dismisses the dialog and either closes the page or toasts the
 * server's text.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 性别修改Activity
 */
public class UserinfoGenderActivity extends Activity {

	private TextView nan, nv, save;
	private Intent intent;
	private SharedPreferences sp;
	/**
	 * This default is overwritten by the "data" extra in init before the first onResume paints the
	 * toggle.
	 */
	private String sexText = "男";
	private AlertDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gender_layout);
		nv = (TextView) findViewById(R.id.nv);
		nan = (TextView) findViewById(R.id.nan);
		nan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selected option gets the drawable ending in "s" and grey text; the other
				// option gets the plain drawable and black text.
				nan.setBackgroundResource(R.drawable.left_borders);
				nv.setBackgroundResource(R.drawable.right_border);
				nv.setTextColor(Color.BLACK);
				nan.setTextColor(Color.GRAY);
				sexText = "男";
			}
		});
		nv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				nan.setBackgroundResource(R.drawable.left_border);
				nv.setBackgroundResource(R.drawable.right_borders);
				nv.setTextColor(Color.GRAY);
				nan.setTextColor(Color.BLACK);
				sexText = "女";
			}
		});
		// init runs after the listeners are set but before onResume, so the first painted state
		// reflects the value passed in, not the default.
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intent = null;
		sp = null;
		m_pDialog = null;
		setContentView(R.layout.view_null);
		System.gc();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Any value other than the first option's text paints the second option as selected.
		if (sexText.equals("男")) {
			nan.setBackgroundResource(R.drawable.left_borders);
			nv.setBackgroundResource(R.drawable.right_border);
			nv.setTextColor(Color.BLACK);
			nan.setTextColor(Color.GRAY);
		} else {
			nan.setBackgroundResource(R.drawable.left_border);
			nv.setBackgroundResource(R.drawable.right_borders);
			nv.setTextColor(Color.GRAY);
			nan.setTextColor(Color.BLACK);
		}
	}

	private void init() {
		save = (TextView) findViewById(R.id.save);
		intent = getIntent();
		sexText = intent.getStringExtra("data");
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog = new AlertDialog();
				m_pDialog.getDialog(UserinfoGenderActivity.this);
				// sexText can be null only when the extra was missing and neither option has been
				// tapped since.
				if (sexText != null && !sexText.equals("")) {
					Thread t = new Thread(getData);
					t.start();
				} else {
					Toast.makeText(UserinfoGenderActivity.this,
							"昵称不能为空,请您输入后保存！", 1000).show();
				}
			}
		});
	};

	// 返回
	public void goback(View v) {
		finish();
	}

	Runnable getData = new Runnable() {
		public void run() {
			// 获取sharedpreferences对象
			SharedPreferences sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);	// onDestroy 会置空字段
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			params.put("sex", sexText);
			String strUrlPath = "https://m.campus.example/account/edit/self/1.json";
			String strResult = HttpUtils.submitPostData(strUrlPath, params,
					"utf-8", UserinfoGenderActivity.this);
			JSONObject j;
			try {
				j = new JSONObject(strResult);
				// Code "100" is success. The local sex value is committed before the handler
				// closes the page.
				if (j.getString("code").equals("100")) {
					SharedPreferences.Editor e = sp.edit();
					e.putString("sex", sexText);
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
				// A non-JSON response goes out as what 1 with fixed text, so the dialog is still
				// dismissed.
				h.sendMessage(Message.obtain(h, 1, "网络错误"));
			}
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
				Toast.makeText(UserinfoGenderActivity.this, "修改成功", Toast.LENGTH_LONG).show();
				finish();
				break;

			case 1:
				if (msg.obj != "" && msg.obj != null) {
					Toast.makeText(UserinfoGenderActivity.this,
							msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
	};

}
