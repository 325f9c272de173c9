/*
 * Phone-number registration screen: it collects a mobile number, an SMS verification code, a
 * password typed twice and a school picked in SchoolActivity. Tapping idCode sends the number to
 * the verify-code endpoint on a worker thread and starts a 180-second countdown. Tapping next
 * checks the fields on another worker thread and reports back to handler h by message code. When h
 * receives 100, it starts a third thread that RSA-encrypts the form as JSON and posts it as a
 * Base64 token. Code 300 then opens ActOKZCActivity. The fields mobile, code and password are
 * written by the worker threads and read later by the register thread, so the validation pass must
 * run before message 100 is handled.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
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

import java.io.IOException;
import java.io.InputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPhoneZCActivity extends Activity {

	private LinearLayout space;
	private LinearLayout schoolchose,idCode,next;
	private TextView school;
	private EditText EDmobile;
	private EditText EDcode;
	private EditText passone;
	private EditText passtwo;
	private TextView countdownText;
	/**
	 * Stays empty until SchoolActivity returns a pick; the register thread checks it and sends 301
	 * instead of posting while it is still empty.
	 */
	private String schoolid="";
	private AlertDialog m_pDialog;
	private CountDownTimer mCountDownTimer;
	/**
	 * These hold the values from the most recent validation pass; the register thread in case 100
	 * reads them rather than rereading the inputs.
	 */
	private String mobile,code,password ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);	
        setContentView(R.layout.zhuce_phone);
	    init();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCountDownTimer.cancel();	// 获取验证码的线程可能仍在使用它
		m_pDialog = null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		
		// Request code 0 matches the startActivityForResult call in the schoolchose listener; when
		// the picker returns no Intent, the previous school is kept. The "name" extra is shown,
		// and the "id" extra is sent later as school_id.
		case 0:
		if(data!=null) {
		school.setText(data.getStringExtra("name"));
		schoolid=data.getStringExtra("id");
         }
		}
	}
	
	private void init(){
		space=(LinearLayout) findViewById(R.id.space);
		   // Tapping the blank area hides the soft keyboard and drops focus from all four inputs.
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
		schoolchose=(LinearLayout) findViewById(R.id.schoolchose);
		school=(TextView) findViewById(R.id.school);
		EDmobile=(EditText) findViewById(R.id.EDmobile);
		EDcode=(EditText) findViewById(R.id.EDcode);
		idCode=(LinearLayout) findViewById(R.id.idCode);
		passone=(EditText) findViewById(R.id.passone);
		passtwo=(EditText) findViewById(R.id.passtwo);
		countdownText=(TextView) findViewById(R.id.countdownText);
		
		// The timer runs 180000 ms and ticks every 1000 ms, so the label counts down from about
		// 180s (179000 ms left shows "179s"). idCode stays unclickable while it runs, and onFinish
		// makes it clickable again and restores the label.
		mCountDownTimer = new CountDownTimer(180000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				idCode.setClickable(false);
				countdownText.setText(millisUntilFinished / 1000 +"s");
			}

			@Override
			public void onFinish() {
				idCode.setClickable(true);
				countdownText.setText("获取");
			}
		};
		
		schoolchose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				 Intent intent = new Intent(ActPhoneZCActivity.this, SchoolActivity.class);
				 startActivityForResult(intent,0);
			}
		});
		
		

        idCode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
					new Thread(){
						@Override
						public void run() {
							mobile=EDmobile.getText().toString();
							// StreamTool.isMobileNO decides whether the number is acceptable; a
							// rejected number sends 202 and no request is made.
							if(StreamTool.isMobileNO(mobile)&&mobile!="") {
								String url="https://m.campus-reg.example/account/register/verifycode/login_mobile/%s/1.json";
								// The %s in the path is replaced by the raw mobile string typed by
								// the user.
								url=String.format(url, mobile);
								String result=HttpUtils.Connection(url);
							// The countdown starts once the request returns, whatever the outcome;
							// a "-1" result from HttpUtils.Connection is treated as a network
							// failure and sends 404.
							mCountDownTimer.start();
							if(result!="-1") {
							JSONObject js;
							try {
								js = new JSONObject(result);
								// Any response code other than "100" counts as a rejection. The
								// timer is cancelled and onFinish is run through h so idCode is
								// usable again at once, and the server's "result" text is sent as
								// 302 to be shown in a toast.
								if (!(js.getString("code")).equals("100")) {
									h.post(new Runnable() { public void run() {
									mCountDownTimer.cancel();
									mCountDownTimer.onFinish();
									}});
									Message msg=Message.obtain();
									msg.what=302;
									msg.obj=js.getString("result");
									h.sendMessage(msg);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							} else {
								h.sendEmptyMessage(404);
							}
							}
							else
							{
							 Message m=Message.obtain();
							 m.what=202;
							 h.sendMessage(m);
							}
						
						}
					}.start();
					
			}
        });
        
        next=(LinearLayout) findViewById(R.id.next);
        next.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The progress dialog is shown before validation starts; handler cases 100, 201
				// and 204 each dismiss it.
				m_pDialog=new AlertDialog();
				m_pDialog.getDialog(ActPhoneZCActivity.this);
				new Thread() {
					@Override
					public void run() {
						super.run();
						String p1;
						String p2;
						mobile=EDmobile.getText().toString();
				        code=EDcode.getText().toString();
				        p1=passone.getText().toString();
				        p2=passtwo.getText().toString();
						// All four inputs must be non-empty. The two passwords must then match and
						// be at least 6 characters: "abc123" twice gives 100, while "abc12" twice,
						// or two different entries, gives 201.
						if(!"".equals(mobile)&&!"".equals(p1)&&!"".equals(p2)&&!"".equals(code)) {
							if(p1.equals(p2) && p1.length()>=6 ) {
								password=p1;
								Message m=Message.obtain();
							    m.what=100;
							    h.sendMessage(m);
							} else {
								Message m=Message.obtain();
							    m.what=201;
							    h.sendMessage(m);
							}
						}
						else if("".equals(mobile)||"".equals(p1)||"".equals(p2)||"".equals(code))
						{
							Message m=Message.obtain();
							m.what=204;
						    h.sendMessage(m);	
						}
							
					}
				}.start();
				
			}
		});
        
	}
	 public void goback(View v) {
			this.finish();
		  }
		
	 /**
	  * The handler is created while the activity is constructed on the main thread, so
	  * handleMessage runs there. Its codes are 404 network failure, 100 fields valid, 201 password
	  * rule failed, 202 bad number, 204 missing input, 300 registered, 301 no school and 302
	  * server message in obj.
	  */
	 private Handler h=new Handler() {
         public void handleMessage(android.os.Message msg) {
                 super.handleMessage(msg);
                 switch (msg.what) {
                 case 404:
					Toast.makeText(ActPhoneZCActivity.this, "网络错误", Toast.LENGTH_LONG).show();
					break;
				 // The dialog is closed before the network call, so nothing shows progress while
				 // the registration request runs.
				 case 100:
					 m_pDialog.dissDialog();
					 new Thread() {
						@Override
						public void run() {
							if(schoolid!="") {
								
								try {
                                    // The JSON is built by string concatenation, for example
                                    // {"login_mobile":"…","password":"…","verify_code":"…","school_id":"…"},
                                    // using the fields set during validation.
                                    String postdata="{\"login_mobile\":\""+mobile+"\",\"password\":\""+password+"\",\"verify_code\":\""+code+"\","+"\"school_id\":\""+schoolid+"\"}";
									// The public key is loaded from the app's assets on every
									// registration attempt.
									InputStream inPublic = getResources().getAssets().open("rsa_public_key.pem"); 
									PublicKey publicKey = RSAUtils.loadPublicKey(inPublic); 
									// The whole JSON body is encrypted with that key and
									// Base64-encoded. The result is sent as the only POST
									// parameter, named token.
									byte[] encryptByte = RSAUtils.encrypt(publicKey, postdata.getBytes()); 
									String token = Base64Utils.encode(encryptByte);
								    Map<String,String> params = new HashMap<String,String>();
						            params.put("token",token);
									String strResult=HttpUtils.submitPostData("https://m.campus-reg.example/account/register/register/1.json", params,"utf-8");
									if(strResult!="-1") {
									JSONObject js=new JSONObject(strResult);
									// This local code, the server's response code, shadows the
									// verification-code field of the same name.
									String code=js.getString("code");	 
									 if (!"100".equals(code)) {
											Message m=Message.obtain();
											m.what=302;
											m.obj=js.getString("result");
											h.sendMessage(m);
									 } else {
								         h.sendEmptyMessage(300);
									 }
								   } else
								   {
									   h.sendEmptyMessage(404);
								   }
								
								}catch (IOException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}else
			                  {
			                      h.sendEmptyMessage(301);
			                  }
							
						}
					}.start();
					break;
                
                 case 201:
                	 m_pDialog.dissDialog();
                	 Toast.makeText(ActPhoneZCActivity.this, "两次密码输入不一致或密码长度不足6位", Toast.LENGTH_LONG).show();
     				 break;
                 case 202:
               	     Toast.makeText(ActPhoneZCActivity.this, "手机号输入错误", Toast.LENGTH_LONG).show();
               	     break;
                 case 204:
                	 m_pDialog.dissDialog();
                	   Toast.makeText(ActPhoneZCActivity.this, "请完整填写信息", Toast.LENGTH_LONG).show();
                	   break;
                  case 300:
                		// After a successful registration the success screen opens and this
                		// activity finishes, so Back does not return to the form.
                		Intent intent=new Intent(ActPhoneZCActivity.this,ActOKZCActivity.class);
               	        startActivity(intent);
               	        ActPhoneZCActivity.this.finish();
                		break;
                  case 301:
                        Toast.makeText(ActPhoneZCActivity.this, "请选择大学", Toast.LENGTH_LONG).show();
                        break;
                  case 302:
              	      Toast.makeText(ActPhoneZCActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
              	      break;
                 }

         };
 };
	
}
