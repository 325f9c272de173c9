/*
 * Shows the registration-success screen; its back button only finishes this activity, returning to
 * the screen beneath it in the task.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 注册成功, 返回登录
 */
public class ActOKZCActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhuce_ok);
	}

	// 返回登录页 (注册页已关闭)
	public void goback(View v) {
		finish();
	}
}
