/*
 * Logs a user in by encrypting the typed credentials with RSA and posting them as a token, then
 * caches the session and profile in the Userinfo preferences. The login click shows a progress
 * dialog and starts a worker thread. The thread builds a small JSON object from both fields,
 * encrypts it with the public key from the app assets and Base64-encodes the result. On code 100
 * it stores the token, authid, user name and user id, closes the page and starts run, which
 * fetches the profile with the new authid and stores its fields. Failure paths dismiss the dialog
 * and send text to handler h, which toasts it. The other controls open registration or password
 * recovery, or hide the keyboard.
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
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;
import com.selnetro.tools.Base64Utils;
import com.selnetro.tools.RSAUtils;
import com.selnetro.view.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面activity
 * 
 */
public class UserinfoLoginActivity extends Activity {

	private TextView zhuce, findpwd;
	private LinearLayout login, space;
	private EditText user, pass;
	private AlertDialog dialog;
	/**
	 * Holds the authid from the last successful login; it is written by the worker thread.
	 */
	private String id = "";
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_login_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog = null;
		setContentView(R.layout.view_null);
		System.gc();
	}

	private void init() {
		login = (LinearLayout) findViewById(R.id.login);
		zhuce = (TextView) findViewById(R.id.zhuce);
		user = (EditText) findViewById(R.id.user);
		pass = (EditText) findViewById(R.id.pass);
		space = (LinearLayout) findViewById(R.id.space);
		findpwd = (TextView) findViewById(R.id.findpwd);
		findpwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserinfoLoginActivity.this,
						FindPwdActivity.class);
				startActivity(intent);
			}
		});

		space.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获得输入法对象
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏系统默认的输入法
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				user.clearFocus();
				pass.clearFocus();
			}
		});

		zhuce.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserinfoLoginActivity.this,
						ActPhoneZCActivity.class);
				startActivity(intent);
			}
		});

		login.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog = new AlertDialog();
				dialog.getDialog(UserinfoLoginActivity.this);
				// 开启线程
				new Thread() {
					final AlertDialog dialog = UserinfoLoginActivity.this.dialog;	// onDestroy 会置空字段
					public void run() {
						super.run();
						// 获取输入的用户名及密码
						String userText = user.getText().toString();
						String passText = pass.getText().toString();
						// 拼接json
						String json = "{\"user\":" + JSONObject.quote(userText)
								+ ",\"pw\":" + JSONObject.quote(passText) + "}";
						// If either field is empty, no request is made and a prompt is toasted
						// instead.
						if (!userText.equals("") && !passText.equals("")) {
							try {
								InputStream inPublic = getResources()
										.getAssets().open("rsa_public_key.pem");
								// 从文件中得到公钥
								PublicKey publicKey = RSAUtils
										.loadPublicKey(inPublic);
								// 公钥加密
								byte[] encryptByte = RSAUtils.encrypt(
										publicKey, json.getBytes());
								// The Base64 ciphertext is both the login parameter and the value
								// saved as token on success.
								String token = Base64Utils.encode(encryptByte);

								Map<String, String> params = new HashMap<String, String>();
								params.put("token", token);
								String strUrlPath = "https://m.campus.example/account/login/login/1.json";
								String strResult = HttpUtils.submitPostData(
										strUrlPath, params, "utf-8");
								// The dialog is dismissed as soon as a response arrives, before
								// parsing, so a parse failure does not leave it showing.
								dialog.dissDialog();
								JSONObject j = new JSONObject(strResult);
								String code = j.getString("code");
								// Any code other than "100" sends the server's result text. The
								// message's what is 0, and the handler does not read it.
								if (!"100".equals(code)) {
									Message m = Message.obtain();
									m.obj = j.getString("result");
									h.sendMessage(m);
								} else {
									JSONObject js = j.getJSONObject("result");
									// authid is the key the other requests in these pages send. It
									// is committed before run starts because run reads it back
									// from preferences.
									id = js.getString("authid");
									String userid = js.getString("userid");
									SharedPreferences sharedPreferences = getSharedPreferences(
											"Userinfo", MODE_PRIVATE);
									Editor editor = sharedPreferences.edit();
									editor.putString("token", token);
									editor.putString("authid", id);
									editor.putString("user", userText);
									editor.putString("user_id", userid);
									editor.commit();
									dialog.dissDialog();
									finish();
									// finish only schedules closing the page, so this profile
									// fetch still starts and keeps running after the page is gone.
									new Thread(run).start();
								}
							} catch (IOException e) {
								e.printStackTrace();
								dialog.dissDialog();
								h.sendMessage(Message.obtain(h, 0, "网络错误"));
							} catch (Exception e) {
								// Any exception other than IOException, such as a JSON or
								// encryption error, ends the same way: the dialog is dismissed and
								// an error toast is shown.
								e.printStackTrace();
								dialog.dissDialog();
								h.sendMessage(Message.obtain(h, 0, "网络错误"));
							}
						} else {
							dialog.dissDialog();
							Message m = Message.obtain();
							m.obj = "请填写完整信息";
							h.sendMessage(m);
						}
					}
				}.start();
			}
		});
	}

	// 返回按钮
	public void goback(View v) {
		finish();
	}

	Runnable run = new Runnable() {
		public void run() {
			// 获取sharedpreferences对象
			sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);
			Map<String, String> params = new HashMap<String, String>();
			params.put("authid", sp.getString("authid", ""));
			String strUrlPath = "https://m.campus.example/account/quesinfo/user/1.json";
			String strResult = HttpUtils.submitPostData(strUrlPath, params,
					"utf-8", UserinfoLoginActivity.this);
			Log.i("campus", strResult);
			try {
				JSONObject j = new JSONObject(strResult);
				if (j.getString("code").equals("100")) {
					JSONObject js = j.getJSONObject("result");
					String bir = "";
					// A four-character birthday is kept whole; longer values are cut to their
					// first ten characters, so "1998-03-15 00:00:00" becomes "1998-03-15".
					if (js.getString("birthday").length() == 4) {
						bir = js.getString("birthday");
					} else {
						bir = js.getString("birthday").substring(0, 10);
					}
					// All profile fields are written in one commit. getString throws on a missing
					// key before commit is reached, so a partial profile is never stored.
					SharedPreferences.Editor e = sp.edit();
					e.putString("user_id", js.getString("user_id"));
					e.putString("user_name", js.getString("user_name"));
					e.putString("sex", js.getString("sex"));
					e.putString("nick_name", js.getString("nick_name"));
					e.putString("avatar_url", js.getString("avatar_url"));
					e.putString("school_name", js.getString("school_name"));
					e.putString("user_email", js.getString("user_email"));
					e.putString("horoscope", js.getString("horoscope"));
					e.putString("birthday", bir);
					e.putString("department_name",
							js.getString("department_name"));
					e.putString("class_name", js.getString("class_name"));
					e.putString("horoscope", js.getString("horoscope"));
					e.commit();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every sender puts its text in obj. what is never checked, so every message except
			// empty text is toasted.
			if (msg.obj != "") {
				Toast.makeText(UserinfoLoginActivity.this, msg.obj.toString(),
						Toast.LENGTH_LONG).show();
			}
		}
	};
}
