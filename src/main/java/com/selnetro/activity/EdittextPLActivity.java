/*
 * Posts a comment on an event. The event id arrives in the "data" extra, and each save tap sends
 * the current text with the stored authid on a new thread. The handler toasts the server's text
 * and finishes on success, or shows a network error when the helper returns "-1".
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表活动评论
 */
public class EdittextPLActivity extends Activity {
	private EditText content;
	private TextView xianzhi, save;
	private String event_id;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext_pl_layout);
		event_id = getIntent().getStringExtra("data");
		content = (EditText) findViewById(R.id.content);
		xianzhi = (TextView) findViewById(R.id.xianzhi);
		save = (TextView) findViewById(R.id.save);
		content.addTextChangedListener(mTextWatcher);
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap starts its own request thread. The text is read inside that thread, not
				// here.
				new Thread(submit).start();
			}
		});
	}

	public void goback(View v) {
		finish();
	}

	Runnable submit = new Runnable() {
		@Override
		public void run() {
			sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			params.put("event_id", event_id);
			// The text is sent untrimmed, exactly as typed.
			params.put("comment", content.getText().toString());
			String result = HttpUtils.submitPostData("https://m.campus.example/events/post/add/1.json", params, "utf-8", EdittextPLActivity.this);
			if (!"-1".equals(result)) {
				try {
					JSONObject j = new JSONObject(result);
					Message msg = Message.obtain();
					// Any code other than "100" becomes 101, whose result text is shown without
					// closing the page.
					msg.what = j.getString("code").equals("100") ? 100 : 101;
					msg.obj = j.getString("result");
					h.sendMessage(msg);
				} catch (JSONException e) {
					// On malformed JSON no message is sent, so the user sees no feedback for that
					// tap.
					e.printStackTrace();
				}
			} else {
				h.sendEmptyMessage(404);
			}
		}
	};

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 101:
				Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 404:
				Toast.makeText(getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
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
			// Counts remaining characters from 200. For example, 50 characters show 剩余150字.
			xianzhi.setText("剩余" + (200 - s.length()) + "字");
		}
	};
}
