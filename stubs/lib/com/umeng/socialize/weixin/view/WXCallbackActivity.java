/*
 * Stand-in for Umeng's com.umeng.socialize.weixin.view.WXCallbackActivity (the Umeng social SDK
 * is not rebuilt here): a plain Activity that closes at once, so that the app's
 * wxapi.WXEntryActivity compiles and opens.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
