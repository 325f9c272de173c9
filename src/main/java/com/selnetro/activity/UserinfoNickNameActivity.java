/*
 * Lets the user change their nickname, following the same pattern as the email screen. The field
 * is pre-filled from the "data" extra. Save accepts only a non-empty value with no space, then a
 * worker thread posts it with the stored authid to the account-edit endpoint. On reply code "100"
 * the thread saves the name under "nick_name" in the "Userinfo" preferences and sends h message 0.
 * A rejected change sends message 1 with the server's text. A result equal to "-1" or a JSON
 * failure sends message 404, which h shows as a network error.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnetro.net.HttpUtils;
import com.selnetro.view.AlertDialog;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UserinfoNickNameActivity extends Activity {

	private SharedPreferences sp;
	private EditText nickname;
	private TextView save;
	private Intent intent;
	/**
	 * Carries the input from the Save click on the UI thread to getData on the worker thread.
	 */
	private String nicknameText;
	
	private AlertDialog m_pDialog;	// 进度框
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nickname_layout);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		intent = null;
		sp = null;
		// Clearing the dialog reference is what makes h drop any message that arrives after the
		// screen is gone.
		m_pDialog = null;
		setContentView(R.layout.view_null);
		System.gc();
	}
	
	private void init(){
		nickname = (EditText)findViewById(R.id.nickname);
		save = (TextView)findViewById(R.id.save);
		
		intent = getIntent();
		String temp=intent.getStringExtra("data");
		nickname.setText(temp);
		// Requires the "data" extra to be non-null, since its length sets the cursor position.
		nickname.setSelection(temp.length());			// 设置光标在最后
		
		save.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap creates a fresh progress dialog; the else branch dismisses it
				// immediately, otherwise h does when the request finishes.
				m_pDialog = new AlertDialog();
				m_pDialog.getDialog(UserinfoNickNameActivity.this);
				
				nicknameText = nickname.getText().toString();
				// A single space anywhere rejects the input: "Tom Lee" is refused with the same
				// empty-name message as "", while "TomLee" is sent.
				if(nicknameText != null && !nicknameText.equals("") && (nicknameText.indexOf(" ") == -1)){
					Thread w_Thread = new Thread(getData);	// 创建线程
					w_Thread.start(); 						// 开启线程 
				}else{
					m_pDialog.dissDialog();
					Toast.makeText(UserinfoNickNameActivity.this, "昵称不能为空,请您输入后保存！", Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		// A one-shot task 300 ms later, run on the Timer thread, asks the input method to show the
		// keyboard for the nickname field.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				im.showSoftInput(nickname, 0);
			}
		}, 300);
	}
	
	
	Runnable getData = new Runnable(){
		 
        public void run() { 
            SharedPreferences sp = getSharedPreferences("Userinfo", Context.MODE_PRIVATE);	// onDestroy 会置空字段
            Map<String,String> params = new HashMap<String,String>();
            params.put("authid", sp.getString("authid", ""));
            params.put("nick_name", nicknameText);
            String strUrlPath = "https://m.api.example/account/edit/self/1.json";
        	String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8",UserinfoNickNameActivity.this);
        	
        	// Only a result other than the "-1" string is parsed; the else branch sends 404
        	// without touching the preferences.
        	if(strResult != "-1"){
	        	JSONObject j;
				try {
					j = new JSONObject(strResult);
					// The local "nick_name" preference is updated only after the server answers
					// with code "100", so a refused change leaves the stored name unchanged.
					if(j.getString("code").equals("100")){
		        		SharedPreferences.Editor e = sp.edit();
		        		e.putString("nick_name", nicknameText);
		        		e.commit();
		        		h.sendEmptyMessage(0);
		        	}else{
		        		Message m = Message.obtain();
		        		// The server's "result" message is forwarded for display; a missing key
		        		// throws JSONException and ends in the 404 path instead.
		        		m.obj = j.getString("result");
		        		m.what = 1;
		        		h.sendMessage(m);
		        	}
				} catch (JSONException e) {
					e.printStackTrace();
					// Unparseable replies, or a reply without "code", are reported the same way as
					// a "-1" result.
					h.sendEmptyMessage(404);
				}
        	}else{
        		h.sendEmptyMessage(404);
        	}
         }
    }; 
	
	private Handler h = new Handler() {
		 
        public void handleMessage(Message msg) {
        	if (m_pDialog == null) return;	// 页面已销毁
        	m_pDialog.dissDialog();	//关闭进度框
            super.handleMessage(msg);   
            // 0 means saved and closes the screen, 1 shows the text in obj, 404 shows a fixed
            // network-error toast; other codes only dismiss the dialog.
            switch (msg.what) {
            case 0:
            	Toast.makeText(UserinfoNickNameActivity.this, "修改成功", Toast.LENGTH_LONG).show();
            	finish();
                break;  
            case 1:
            	if(msg.obj != "" && msg.obj != null){
            		Toast.makeText(UserinfoNickNameActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            	}
                break;  
            case 404:
            	Toast.makeText(UserinfoNickNameActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            	break;
            }  
        }  
  
    };
    
	/**
	 * 返回按钮
	 * @param v
	 */
	public void goback(View v){
		finish();
	}
	
	
}
