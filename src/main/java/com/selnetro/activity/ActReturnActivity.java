/*
 * Feedback screen with a text box whose counter shows how many of 200 characters remain.
 * mTextWatcher updates the xianzhi label on each edit. back only shows a toast and finishes, and
 * goback just finishes.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class ActReturnActivity extends Activity{
	private EditText content;
	private TextView xianzhi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_setting_return);
		content=(EditText) findViewById(R.id.content);
		xianzhi=(TextView) findViewById(R.id.xianzhi);
		content.addTextChangedListener(mTextWatcher);
	}
	 public void goback(View v) {
		 finish();
	      }
	 
	 public void back(View v){
		    Toast.makeText(getApplicationContext(), "发送成功", 1500).show();
			this.finish();
			}
	 
	 /**
	  * onTextChanged keeps the latest text, and afterTextChanged uses it to show 200 minus its
	  * length. For example, 15 characters shows 185 remaining, and nothing here stops the count
	  * from going below zero once more than 200 characters are typed.
	  */
	 TextWatcher mTextWatcher = new TextWatcher() {  
		   
	        private CharSequence temp;  
	        private int editStart ;  
	        private int editEnd ;  
	   
	        public void onTextChanged(CharSequence s, int start, int before,int count) {  
	            temp = s;  
	        }  
	   
	        public void beforeTextChanged(CharSequence s, int start, int count,int after) {  
	              
	        }  
	   
	        public void afterTextChanged(Editable s) {  
	            // temp is always set by onTextChanged, because Android calls it before
	            // afterTextChanged for the same edit.
	            xianzhi.setText("剩余"+(200-temp.length())+"字");  
	        }  
	    };
	}
