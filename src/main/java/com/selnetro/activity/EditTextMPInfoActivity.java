/*
 * Posts a reply to a bubble on a background thread. blog_id and user_id come from the launching
 * intent, and the trimmed text passes through replyBody before it is sent. The handler dismisses
 * the loading dialog and toasts the server's text or a network error. It finishes the page only on
 * success. content and replyBody are protected so a subclass can set a hint and reshape the sent
 * text.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复一条冒泡
 */
public class EditTextMPInfoActivity extends Activity {
	/**
	 * Protected so subclasses can change the hint after onCreate has bound the view.
	 */
	protected EditText content;
	private TextView xianzhi;
	private TextView save;
	private String blog_id;
	private String user_id;
	private String body;
	private SharedPreferences sp;
	private AlertDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext_mp_layout);
		blog_id = getIntent().getStringExtra("blog_id");
		user_id = getIntent().getStringExtra("user_id");
		content = (EditText) findViewById(R.id.content);
		xianzhi = (TextView) findViewById(R.id.xianzhi);
		save = (TextView) findViewById(R.id.save);
		content.addTextChangedListener(mTextWatcher);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				body = content.getText().toString().trim();
				if (body.equals("")) {
					Toast.makeText(EditTextMPInfoActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					m_pDialog = new AlertDialog();
					m_pDialog.getDialog(EditTextMPInfoActivity.this);
					new Thread(postData).start();
				}
			}
		});
	}

	/** The text sent as the reply. */
	protected String replyBody(String text) {
		return text;
	}

	public void goback(View v) {
		finish();
	}

	Runnable postData = new Runnable() {

		public void run() {
			sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			params.put("blog_id", blog_id);
			params.put("user_id", user_id);
			// replyBody runs here, on the worker thread, not when the button is tapped.
			params.put("reply_body", replyBody(body));
			String strResult = HttpUtils.submitPostData("https://m.selnetro.com/blog/reply/add/1.json",
					params, "utf-8", EditTextMPInfoActivity.this);
			Message m = Message.obtain();
			// Defaults to 404, so a "-1" result or unparsable JSON is reported as a network error.
			m.what = 404;
			try {
				if (!"-1".equals(strResult)) {
					JSONObject j = new JSONObject(strResult);
					m.what = j.getString("code").equals("100") ? 100 : 101;
					m.obj = j.getString("result");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			h.sendMessage(m);
		}
	};

	private Handler h = new Handler() {

		public void handleMessage(Message msg) {
			// m_pDialog is set before any thread starts, so every message finds a dialog to
			// dismiss.
			m_pDialog.dissDialog();
			switch (msg.what) {
			case 100:
				Toast.makeText(EditTextMPInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				Toast.makeText(EditTextMPInfoActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 404:
				Toast.makeText(EditTextMPInfoActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// Counts remaining characters from 200. For example, 12 characters show 剩余188字.
			xianzhi.setText("剩余" + (200 - s.length()) + "字");
		}
	};
}
