/*
 * Settings screen whose behaviour depends on the authid read from the "Userinfo" preferences
 * during init. A non-empty authid counts as logged in: it sets the state label to log out, and it
 * lets changePass and userinfo open their screens instead of the login screen. Logging out blanks
 * the stored profile keys, clears WebView cookies and finishes the screen. Other rows open the
 * message, sound, feedback and about screens, slide a share panel in and out, or clear the image
 * loader's caches after a confirmation dialog.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class ActSettingActivity extends Activity {
	
	private RelativeLayout share_layout;
	private LinearLayout changePass,sound,share,userinfo,message,clearpic,yijian;
	private TextView state;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Read once in init and never refreshed, so login state changed elsewhere is not seen until
	 * this screen is created again.
	 */
	String id="";
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		setContentView(R.layout.view_null);
		System.gc();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userinfo_setting);
		init();
	}
	
	private void removeCookie(Context context){
	    // CookieSyncManager must be created before its getInstance can be used. sync() after
	    // removeAllCookie writes the cleared cookie store back to storage.
	    CookieSyncManager.createInstance(context);
	    CookieManager cookieManager =CookieManager.getInstance();
	    cookieManager.removeAllCookie();
	    CookieSyncManager.getInstance().sync();
	 }
	
	public void about(View v){
		Intent intent=new Intent(ActSettingActivity.this,UserInfoWeActivity.class);
		startActivity(intent);
	}

	private void init(){
		
		// MODE_PRIVATE keeps the "Userinfo" file readable only by this app; authid defaults to ""
		// when missing, which reads as logged out.
		SharedPreferences sharedPreferences = getSharedPreferences("Userinfo",Activity.MODE_PRIVATE); 
		id=sharedPreferences.getString("authid", "");
	
		clearpic=(LinearLayout) findViewById(R.id.clearpic);
		share=(LinearLayout) findViewById(R.id.share);
		share_layout=(RelativeLayout)findViewById(R.id.share_layout);
		userinfo=(LinearLayout) findViewById(R.id.userinfo);
		message=(LinearLayout) findViewById(R.id.message);
		state=(TextView) findViewById(R.id.state);
		if(!id.isEmpty()) {
			state.setText("注销");
		} else {
			state.setText("登录");
		}
		state.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// Logout writes empty strings instead of removing keys, so later reads that
				// default to "" see the same value either way. commit() writes synchronously
				// before the cookies are cleared and the screen closes.
				if(!id.isEmpty()) {
					SharedPreferences sharedPreferences = getSharedPreferences("Userinfo",Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("authid", "");
					editor.putString("user_id", "");
					editor.putString("user_name", "");
					editor.putString("sex", "");
					editor.putString("nick_name", "");
					editor.putString("avatar_url", "");
					editor.putString("school_name", "");
					editor.putString("user_email", "");
					editor.putString("horoscope", "");
					editor.putString("birthday", "");
					editor.putString("department_name", "");
					editor.putString("class_name", "");
					editor.putString("horoscope", "");
					editor.commit();
					
					removeCookie(ActSettingActivity.this);
					Toast.makeText(getApplicationContext(), "注销成功", Toast.LENGTH_SHORT).show();
					finish();
				}else
				{
					// When not logged in, the same label opens the login screen and closes
					// settings.
					Intent intent=new Intent(ActSettingActivity.this,UserinfoLoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		message.setOnClickListener(new OnClickListener() {

			public void onClick(View arg0) {
				Intent intent=new Intent(ActSettingActivity.this,ActUserMessageActivity.class);
				startActivity(intent);
			}
		});
		
		sound=(LinearLayout) findViewById(R.id.sound);
	    sound.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(ActSettingActivity.this,ActUserSoundActivity.class);
				startActivity(intent);
			}
		});
	    
	    yijian=(LinearLayout) findViewById(R.id.yijian);
	    yijian.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Intent intent=new Intent(ActSettingActivity.this,ActReturnActivity.class);
				startActivity(intent);
			}
		});
		
		changePass=(LinearLayout) findViewById(R.id.changePass);
		changePass.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// changePass and userinfo share the same gate: a logged-out user is sent to
				// UserinfoLoginActivity with a toast instead.
				if(!id.isEmpty()) {
				Intent intent=new Intent(ActSettingActivity.this,ChangePassActivity.class);
				startActivity(intent);
				} else
				{
					Intent intent=new Intent(ActSettingActivity.this,UserinfoLoginActivity.class);
					startActivity(intent);
					Toast.makeText(ActSettingActivity.this, "请先登录再修改用户密码", Toast.LENGTH_LONG).show();
				}
				
			}
		});
		
		userinfo.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				if(!id.isEmpty()) {
					Intent intent=new Intent(ActSettingActivity.this,ActSettingItemActivity.class);
					startActivity(intent);
					} else
					{
						Intent intent=new Intent(ActSettingActivity.this,UserinfoLoginActivity.class);
						startActivity(intent);
						Toast.makeText(ActSettingActivity.this, "请先登录再修改用户信息", Toast.LENGTH_LONG).show();
					}
			
			}
		});
		
		share.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				share_layout.setVisibility(View.VISIBLE);
				// The panel slides from 1000 px above its place down to it over 500 ms, and
				// setFillAfter keeps it at the end position.
				TranslateAnimation translateIn = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,  
				        Animation.ABSOLUTE, 0.0f, 
				        Animation.ABSOLUTE, -1000f,  
				        Animation.ABSOLUTE, 0.0f);
				translateIn.setDuration(500);
				translateIn.setFillAfter(true);
				share_layout.startAnimation(translateIn);
			}
		});
		
		share_layout.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				
				// The reverse move slides the panel from its place up by 1000 px over 500 ms.
				TranslateAnimation translateOut = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,  
				        Animation.ABSOLUTE, 0.0f, 
				        Animation.ABSOLUTE, 0.0f,  
				        Animation.ABSOLUTE, -1000f);
				translateOut.setDuration(500);
				translateOut.setFillBefore(true);
				share_layout.startAnimation(translateOut);
				share_layout.setVisibility(View.GONE);
				
			}
		});
		
		clearpic.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Cache clearing needs a confirmation dialog; the negative button only dismisses
				// it.
				new AlertDialog.Builder(ActSettingActivity.this).setIcon(getResources().getDrawable(android.R.drawable.btn_dialog)).setTitle("提示").setMessage("是否要清理图片缓存？").setNegativeButton("否", new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).setPositiveButton("是", new android.content.DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// Both the in-memory and the disk cache of the shared Universal Image
						// Loader instance are cleared.
						imageLoader.clearMemoryCache();
						imageLoader.clearDiscCache();
						Toast.makeText(getApplicationContext(), "清除成功", Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}).create().show();
	    	}
	    });
	}
	
	public void goback(View v) {
		  finish();	
	 }
	
	/**
	 * Recursive delete that removes every child depth-first before its parent, because File.delete
	 * fails on a non-empty directory. It returns false at the first child that cannot be deleted,
	 * leaving the rest in place, and for a plain file it is just dir.delete().
	 */
	private boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
		 String[] children = dir.list();
		 for (int i=0; i<children.length; i++) {
		 boolean success = deleteDir(new File(dir, children[i]));
		 if (!success) {
		 return false;
		 }
		 }
		 }
		// 目录此时为空，可以删除
		 return dir.delete();
	}
}
