/*
 * Shows an on/off switch for one preference in "Userinfo", stored as "1" or "0", and flips it on
 * each tap. The no-argument constructor configures the sound switch. Subclasses pass their own
 * key, layout and texts through the protected constructor.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 设置: 声音提醒开关, 保存在 "Userinfo" 的 "sound"
 */
public class ActUserSoundActivity extends Activity {

	private final String key;
	private final int layout;
	private final String on;
	private final String off;
	private SharedPreferences sp;
	private ImageView chosee;
	private TextView tishi;

	public ActUserSoundActivity() {
		this("sound", R.layout.userinfo_setting_sound, "新消息时播放提示音", "已关闭提示音");
	}

	/** A switch kept under key, shown with the layout and the two texts. */
	protected ActUserSoundActivity(String key, int layout, String on, String off) {
		this.key = key;
		this.layout = layout;
		this.on = on;
		this.off = off;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(layout);
		sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
		chosee = (ImageView) findViewById(R.id.chosee);
		tishi = (TextView) findViewById(R.id.tishi);
		show();
		chosee.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A missing key reads as "1", so the first tap turns an unset switch off. commit()
				// writes synchronously before show() reads the value back.
				sp.edit().putString(key, sp.getString(key, "1").equals("1") ? "0" : "1").commit();
				show();
			}
		});
	}

	private void show() {
		// Uses the same default as the toggle, so an unset switch displays as on.
		if (sp.getString(key, "1").equals("1")) {
			chosee.setImageResource(R.drawable.toggle_btn_checked);
			tishi.setText(on);
		} else {
			chosee.setImageResource(R.drawable.toggle_btn_unchecked);
			tishi.setText(off);
		}
	}

	public void goback(View v) {
		finish();
	}
}
