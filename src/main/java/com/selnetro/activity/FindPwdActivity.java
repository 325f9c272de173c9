/*
 * Resets a forgotten password in two steps. Tapping the code row checks the mobile number, starts
 * a 180-second countdown that blocks further taps, and asks the server to send a verification
 * code. Tapping next checks the form and posts the reset. The reset packs the mobile number, new
 * password and code into JSON, encrypts it with the RSA public key from assets, and sends it
 * Base64-encoded as the single "token" parameter. Both worker threads report through the handler,
 * which toasts the text carried by codes 300, 301 and 302.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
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
import com.selnetro.tools.StreamTool;
import com.selnetro.view.AlertDialog;

import java.io.InputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码: 手机验证码 + 新密码
 */
public class FindPwdActivity extends Activity {

	private LinearLayout space, idCode, next;
	private EditText EDmobile, EDcode, passone, passtwo;
	private TextView countdownText;
	private AlertDialog m_pDialog;
	private CountDownTimer mCountDownTimer;
	private String mobile, code, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_pwd);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its ticks no longer touch this page. Nulling the dialog lets the
		// handler ignore late reset replies.
		mCountDownTimer.cancel();
		m_pDialog = null;
	}

	private void init() {
		space = (LinearLayout) findViewById(R.id.space);
		EDmobile = (EditText) findViewById(R.id.EDmobile);
		EDcode = (EditText) findViewById(R.id.EDcode);
		idCode = (LinearLayout) findViewById(R.id.idCode);
		passone = (EditText) findViewById(R.id.passone);
		passtwo = (EditText) findViewById(R.id.passtwo);
		countdownText = (TextView) findViewById(R.id.countdownText);
		next = (LinearLayout) findViewById(R.id.next);
		// Tapping the blank area hides the keyboard and removes focus from all four inputs.
		space.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				EDmobile.clearFocus();
				EDcode.clearFocus();
				passone.clearFocus();
				passtwo.clearFocus();
			}
		});

		// Runs for 180000 ms in 1000 ms steps. The label shows whole seconds left, such as 179s,
		// and onFinish makes the row tappable again and restores the 获取 label.
		mCountDownTimer = new CountDownTimer(180000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				idCode.setClickable(false);
				countdownText.setText(millisUntilFinished / 1000 + "s");
			}

			@Override
			public void onFinish() {
				idCode.setClickable(true);
				countdownText.setText("获取");
			}
		};

		idCode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mobile = EDmobile.getText().toString();
				// An invalid number stops here, before the countdown starts.
				if (!StreamTool.isMobileNO(mobile)) {
					Toast.makeText(FindPwdActivity.this, "手机号输入错误", Toast.LENGTH_LONG).show();
					return;
				}
				mCountDownTimer.start();
				new Thread(getCode).start();
			}
		});

		next.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mobile = EDmobile.getText().toString();
				code = EDcode.getText().toString();
				String p1 = passone.getText().toString();
				String p2 = passtwo.getText().toString();
				// Empty fields are checked first. For example, matching passwords "abc12" pass the
				// match test but fail the six-character minimum.
				if ("".equals(mobile) || "".equals(code) || "".equals(p1) || "".equals(p2)) {
					Toast.makeText(FindPwdActivity.this, "请完整填写信息", Toast.LENGTH_LONG).show();
				} else if (!p1.equals(p2) || p1.length() < 6) {
					Toast.makeText(FindPwdActivity.this, "两次密码输入不一致或密码长度不足6位", Toast.LENGTH_LONG).show();
				} else {
					password = p1;
					m_pDialog = new AlertDialog();
					m_pDialog.getDialog(FindPwdActivity.this);
					new Thread(reset).start();
				}
			}
		});
	}

	public void goback(View v) {
		finish();
	}

	Runnable getCode = new Runnable() {
		public void run() {
			String url = String.format("https://m.campus.example/account/findpw/verifycode/login_mobile/%s/1.json", mobile);
			String result = HttpUtils.Connection(url);
			try {
				JSONObject js = new JSONObject(result);
				// A success reply sends no message, so the countdown keeps running. Any failure,
				// including a non-JSON reply, sends 302 to stop it early.
				if (!js.getString("code").equals("100")) {
					Message msg = Message.obtain();
					msg.what = 302;
					msg.obj = js.getString("result");
					h.sendMessage(msg);
				}
			} catch (Exception e) {
				Message msg = Message.obtain();
				msg.what = 302;
				msg.obj = "网络错误";
				h.sendMessage(msg);
			}
		}
	};

	Runnable reset = new Runnable() {
		public void run() {
			try {
				// JSONObject.quote escapes each value and wraps it in quotes, so a " inside the
				// password still yields valid JSON.
				String postdata = "{\"login_mobile\":" + JSONObject.quote(mobile)
						+ ",\"password\":" + JSONObject.quote(password)
						+ ",\"verify_code\":" + JSONObject.quote(code) + "}";
				// The key is loaded on every reset. Any error while opening, loading, encrypting
				// or posting falls through to the catch and shows the network-error text.
				InputStream inPublic = getResources().getAssets().open("rsa_public_key.pem");
				PublicKey publicKey = RSAUtils.loadPublicKey(inPublic);
				byte[] encryptByte = RSAUtils.encrypt(publicKey, postdata.getBytes());
				String token = Base64Utils.encode(encryptByte);
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", token);
				String strResult = HttpUtils.submitPostData("https://m.campus.example/account/findpw/reset/1.json", params, "utf-8");
				JSONObject js = new JSONObject(strResult);
				Message m = Message.obtain();
				m.what = js.getString("code").equals("100") ? 300 : 301;
				m.obj = js.getString("result");
				h.sendMessage(m);
			} catch (Exception e) {
				Message m = Message.obtain();
				m.what = 301;
				m.obj = "网络错误";
				h.sendMessage(m);
			}
		}
	};

	private Handler h = new Handler() {
		public void handleMessage(Message msg) {
			// 302 is let through because it only resets the countdown. Codes 300 and 301 need the
			// dialog, which onDestroy has nulled.
			if (m_pDialog == null && msg.what != 302) return;	// 页面已销毁
			switch (msg.what) {
			case 302:
				mCountDownTimer.cancel();
				// cancel() does not invoke onFinish, so onFinish is called directly to make the
				// row tappable again and restore the label.
				mCountDownTimer.onFinish();
				break;
			case 300:
				m_pDialog.dissDialog();
				finish();
				break;
			case 301:
				m_pDialog.dissDialog();
				break;
			}
			// Every handled code carries text in obj, either from the server or the fixed
			// network-error string.
			Toast.makeText(FindPwdActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	};
}
