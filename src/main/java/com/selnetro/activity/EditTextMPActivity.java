/*
 * Posts a new bubble on a background thread, sending the trimmed text, the stored authid and, when
 * the launching intent supplied one, a tag id. The handler closes the loading dialog and shows the
 * server's text or a network error. On success it returns RESULT_OK and finishes.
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
 * 在圈子里发布新的冒泡
 */
public class EditTextMPActivity extends Activity {
	private EditText content;
	private TextView xianzhi;
	private TextView save;
	/**
	 * Null when the intent has no "tag_id" extra. In that case the parameter is left out of the
	 * request.
	 */
	private String tag_id;
	private String body;
	private SharedPreferences sp;
	private AlertDialog m_pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext_mp_layout);
		tag_id = getIntent().getStringExtra("tag_id");
		content = (EditText) findViewById(R.id.content);
		xianzhi = (TextView) findViewById(R.id.xianzhi);
		save = (TextView) findViewById(R.id.save);
		content.addTextChangedListener(mTextWatcher);
		save.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The trimmed text is kept in body so the worker thread sends exactly what was
				// checked here.
				body = content.getText().toString().trim();
				if (body.equals("")) {
					Toast.makeText(EditTextMPActivity.this, "冒泡内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// The dialog is created before the thread starts, so the handler always has
					// one to dismiss.
					m_pDialog = new AlertDialog();
					m_pDialog.getDialog(EditTextMPActivity.this);
					new Thread(postData).start();
				}
			}
		});
	}

	public void goback(View v) {
		finish();
	}

	Runnable postData = new Runnable() {

		public void run() {
			sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			if (tag_id != null) {
				params.put("tag_id", tag_id);
			}
			params.put("blog_body", body);
			String strResult = HttpUtils.submitPostData("https://m.selnetro.com/blog/index/add/1.json",
					params, "utf-8", EditTextMPActivity.this);
			Message m = Message.obtain();
			// Starts as 404, so a "-1" result or JSON that fails to parse reaches the handler as a
			// network error. A parsed code then picks 100 or 101.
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
			m_pDialog.dissDialog();
			switch (msg.what) {
			case 100:
				Toast.makeText(EditTextMPActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				// 列表页收到RESULT_OK后重新加载
				setResult(RESULT_OK);
				finish();
				break;
			case 101:
				Toast.makeText(EditTextMPActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case 404:
				Toast.makeText(EditTextMPActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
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
			// Counts remaining characters from 200. For example, 230 characters show -30.
			xianzhi.setText("剩余" + (200 - s.length()) + "字");
		}
	};
}
