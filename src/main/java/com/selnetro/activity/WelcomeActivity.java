/*
 * Shows the welcome screen and reads an optional "flag" query parameter from a VIEW intent's URI.
 * After a delay it calls StreamTool.setNetworkMethod when there is no connection, or passes flag
 * to UpdateManager.checkUpdate when there is. onRestart repeats the same check without the delay,
 * using the same flag.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import com.selnetro.third.UpdateManager;
import com.selnetro.tools.StreamTool;

import org.json.JSONException;

public class WelcomeActivity extends Activity{
	/**
	 * Set to the running instance in onCreate, which gives static access to it from elsewhere.
	 */
	public static WelcomeActivity wel;
	/**
	 * Stays "" unless a VIEW intent carries a URI; getQueryParameter returns null when that URI
	 * has no flag, so checkUpdate can receive null.
	 */
	private String flag="";	//启动链接中的flag参数
	UpdateManager manager = new UpdateManager(this);
	
	@Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    	this.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题栏
	        setContentView(R.layout.welcome);
	        wel = this;
	        
	        Intent intent = getIntent();
			String action = intent.getAction();

			if(Intent.ACTION_VIEW.equals(action)){
				Uri uri = intent.getData();
				if(uri != null){
					flag = uri.getQueryParameter("flag");	//获取传递参数
				}
			}
	        
	        // The runnable runs on the main thread after 1000 ms and then sleeps 800 ms more, so
	        // the check starts about 1.8 s after onCreate.
	        new Handler().postDelayed(new Runnable() {	//延迟执行
	            public void run() {  
	            	try {
						Thread.sleep(800);
					} catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
	            	
	                if (!StreamTool.isConn(getApplicationContext())){
	                	StreamTool.setNetworkMethod(WelcomeActivity.this);//网络设置

	                }else{
	                	try {
			        		//检查是否有新版本
			        		manager.checkUpdate(flag);   
		                	
						} catch (JSONException e) {
							e.printStackTrace();
						}
	                }
	                
	            }  
	        }, 1000);  
	    }
	    
	    @Override
		protected void onDestroy() {
			super.onDestroy();
			System.gc();
		}
	    
	    @Override
		protected void onRestart() {
	    	// Each restart after the activity was stopped runs the connection check again and,
	    	// when online, the update check with the same flag.
	    	if (!StreamTool.isConn(getApplicationContext())){
	    		StreamTool.setNetworkMethod(WelcomeActivity.this);//网络设置
	    	}else{
	        	try {
	        		manager.checkUpdate(flag);   
	        	} catch (JSONException e) {
					e.printStackTrace();
				}    
            }
			super.onRestart();
		}
	    
}
