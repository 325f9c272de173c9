/*
 * Shows the been_result_1_layout screen, where both the back view's click listener and
 * goback(View) close the activity.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

/**
 * 微豆结果展示页面
 */
public class BeenResultOKActivity extends Activity {

	private TextView goback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.been_result_1_layout);
    	// The back view is wired in code, so tapping it finishes the page, just as goback(View)
    	// does.
    	goback=(TextView) this.findViewById(R.id.back);
    	goback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
    /**
     * 返回按钮
     */
    public void goback(View v){
    	finish();
    }
}
