/*
 * A comment editor that counts remaining characters against 200 and closes with a success toast
 * when the text is non-empty. It sends nothing anywhere.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 评论编辑（ActPingLunActivity 的编辑页，不带活动，不发请求）
 */
public class EditTextActivity extends Activity {
	private EditText content;
	private TextView xianzhi, save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edittext_layout);
		content = (EditText) findViewById(R.id.content);
		xianzhi = (TextView) findViewById(R.id.xianzhi);
		save = (TextView) findViewById(R.id.save);
		content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
				// Counts down from 200 on every change. For example, 15 characters show 剩余185字,
				// and 215 characters show -15.
				xianzhi.setText("剩余" + (200 - s.length()) + "字");
			}
		});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an exactly empty text is rejected. Text made only of spaces passes, since
				// it is not trimmed.
				if (content.getText().toString().equals("")) {
					Toast.makeText(getApplicationContext(), "请输入内容", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	public void goback(View v) {
		finish();
	}
}
