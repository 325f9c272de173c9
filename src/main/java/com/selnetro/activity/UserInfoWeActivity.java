/*
 * Shows a static layout without a title bar; goback finishes the screen and takes a View so it can
 * serve as a click handler.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 设置: 关于我们
 */
public class UserInfoWeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_setting_we);
	}

	public void goback(View v) {
		finish();
	}
}
