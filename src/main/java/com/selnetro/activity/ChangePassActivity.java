/*
 * Changes the logged-in user's password. Tapping submit shows a progress dialog, compares the two
 * new-password fields and, when they match, posts the stored authid with the old and new passwords
 * from a worker thread. The worker reports the outcome to handler by message code, and handler
 * dismisses the dialog and shows a toast. On success it blanks the stored user info, opens the
 * login screen and closes this one. The password fields are read on the UI thread; prefs is
 * assigned by the worker and later read by handler.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassActivity extends Activity {
	private LinearLayout space;
	private LinearLayout submit;
	private EditText oldpass;
	private EditText newpass1;
	private EditText newpass2;
	private SharedPreferences prefs;
	private String oldPassText;
	private String newPassText;
	/**
	 * Also marks whether the screen is alive: onDestroy nulls it, and handler then ignores late
	 * messages.
	 */
	private AlertDialog m_pDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_pass);
		init();
	}
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling these makes any message that arrives after destruction return early in handler.
        prefs = null;
        m_pDialog = null;
        setContentView(R.layout.view_null);
    }
	private void init(){
		oldpass = (EditText) findViewById(R.id.oldpass);
		newpass1 = (EditText) findViewById(R.id.newpass1);
		newpass2 = (EditText) findViewById(R.id.newpass2);
		space = (LinearLayout)findViewById(R.id.space);
		// Tapping the blank area hides the soft keyboard and clears focus from all three fields.
		space.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				oldpass.clearFocus();
				newpass1.clearFocus();
				newpass2.clearFocus();
			}
		});
		submit = (LinearLayout)findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_pDialog = new AlertDialog();
				// The dialog is shown before the match check, so a mismatch is also routed through
				// handler, which dismisses it.
				m_pDialog.getDialog(ChangePassActivity.this);
				newPassText = newpass1.getText()
						.toString();
				String p2 = newpass2.getText()
						.toString();
				oldPassText = oldpass.getText()
						.toString();
				if (newPassText.equals(p2)) {
						new Thread(run) {
						}.start();
				} else {
						handler.sendEmptyMessage(301);
				}
			}
		});

	}
	Runnable run = new Runnable() {
		public void run() {
			try {
				prefs = getSharedPreferences("Userinfo", MODE_PRIVATE);
				Map<String, String> params = new HashMap<String, String>();
				// Sent as POST form fields; authid falls back to an empty string when none is
				// stored.
				params.put("authid", prefs.getString("authid", ""));
				params.put("oldpw", oldPassText);
				params.put("newpw", newPassText);
				String strUrlPath = "https://m.market.example/account/edit/pw/1.json";
				String strResult = HttpUtils.submitPostData(strUrlPath, params,
						"utf-8",ChangePassActivity.this,true);
				if (strResult != "-1") {// 当返回信息正确的时候
					JSONObject j = new JSONObject(strResult);
					// Code "100" means success (300); any other code sends the server's result
					// text for display (302).
					if (j.getString("code").equals("100")) {// 返回结果代码
						handler.sendEmptyMessage(300);
					}else {
						Message msg = Message.obtain();
						msg.what = 302;
						msg.obj = j.getString("result");
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(404);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(404);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(404);
			}
		}
	};
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Returns early once onDestroy has run, before any dialog or prefs access.
			if (m_pDialog == null) return;	// 页面已销毁
            m_pDialog.dissDialog();
			switch (msg.what) {
			case 300:
				Toast.makeText(ChangePassActivity.this, "修改成功,请重新登录",
						Toast.LENGTH_LONG).show();
				// Blanks every stored profile field so the app treats the user as logged out after
				// the change.
				Editor editor = prefs.edit();
				editor.putString("authid", "");
				editor.putString("user_id", "");
				editor.putString("user_name", "");
				editor.putString("sex", "");
				editor.putString("nick_name", "");
				editor.putString("avatar_url", "");
				editor.putString("school_name", "");
				editor.putString("user_email", "");
				editor.putString("horoscope", "");
				editor.putString("birthday", "");
				editor.putString("department_name", "");
				editor.putString("class_name", "");
				editor.putString("horoscope", "");
				editor.commit();
				// Opens the login screen and finishes this one, so back does not return to the
				// password form.
				Intent intent = new Intent(ChangePassActivity.this,
						UserinfoLoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case 302:
                m_pDialog.dissDialog();
				Toast.makeText(ChangePassActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
				break;
			case 301:
				Toast.makeText(ChangePassActivity.this, "两次密码填写不一致",
						Toast.LENGTH_LONG).show();
				break;
			case 404:
                m_pDialog.dissDialog();
				Toast.makeText(ChangePassActivity.this, "网络错误",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	public void goback(View v) {
		finish();
	}
}
