/*
 * Displays the profile values kept in the "Userinfo" preferences and opens a separate editor for
 * each row. Every row click passes the currently stored value to its editor as the "data" extra,
 * and the birthday editor is started for a result. show() re-reads every field from preferences.
 * It runs on each onResume and again when the birthday editor returns result code 4, so values the
 * editors save to preferences appear when this screen comes back.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 个人资料: shows the stored profile and opens its editors
 */
public class ActSettingItemActivity extends Activity {

	private SharedPreferences sp;
	private ImageView userhead;
	private TextView nickname, username, mail, sex, birthdayText, school,
			department, education, horoscope;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_setting_item);
		// Missing or empty avatar URLs fall back to the default head image, and loaded avatars are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.user_head)
				.showImageForEmptyUri(R.drawable.user_head).cacheInMemory()
				.cacheOnDisc().build();
		sp = getSharedPreferences("Userinfo", MODE_PRIVATE);
		userhead = (ImageView) findViewById(R.id.userhead);
		nickname = (TextView) findViewById(R.id.nickname);
		username = (TextView) findViewById(R.id.username);
		mail = (TextView) findViewById(R.id.mail);
		sex = (TextView) findViewById(R.id.sex);
		birthdayText = (TextView) findViewById(R.id.birthdayText);
		school = (TextView) findViewById(R.id.school);
		department = (TextView) findViewById(R.id.department);
		education = (TextView) findViewById(R.id.education);
		horoscope = (TextView) findViewById(R.id.horoscope);
		// Each call wires one row to its editor and to the preference key whose current value that
		// editor receives.
		edit(R.id.nickname_lin, UserinfoNickNameActivity.class, "nick_name");
		edit(R.id.username_lin, UserinfoUserNameActivity.class, "user_name");
		edit(R.id.mail_lin, UserinfoMailActivity.class, "user_email");
		edit(R.id.sex_lin, UserinfoGenderActivity.class, "sex");
		findViewById(R.id.birthday_lin).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String bir = sp.getString("birthday", "");
				Intent intent = new Intent(ActSettingItemActivity.this, UserinfoBirthdayActivity.class);
				// An unset birthday is sent as the text "null" rather than an empty string. show()
				// blanks that same text, so both spellings display as empty.
				intent.putExtra("data", bir.equals("") ? "null" : bir);
				startActivityForResult(intent, 0);
			}
		});
	}

	// 行点击: 打开对应的编辑页, "data" = 当前保存的值
	private void edit(int row, final Class<?> target, final String key) {
		((LinearLayout) findViewById(row)).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(ActSettingItemActivity.this, target);
				intent.putExtra("data", sp.getString(key, ""));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onResume runs right after this callback and calls show() as well, so the screen is
		// refreshed whatever the result code.
		if (resultCode == 4) {
			show();
		}
	}

	private void show() {
		ImageLoader.getInstance().displayImage(sp.getString("avatar_url", ""), userhead, options);
		nickname.setText(sp.getString("nick_name", ""));
		username.setText(sp.getString("user_name", ""));
		mail.setText(sp.getString("user_email", ""));
		sex.setText(sp.getString("sex", ""));
		String bir = sp.getString("birthday", "");
		birthdayText.setText(bir.equals("null") ? "" : bir);
		school.setText(sp.getString("school_name", ""));
		department.setText(sp.getString("department_name", ""));
		education.setText(sp.getString("class_name", ""));
		horoscope.setText(sp.getString("horoscope", ""));
	}

	public void goback(View v) {
		finish();
	}
}
