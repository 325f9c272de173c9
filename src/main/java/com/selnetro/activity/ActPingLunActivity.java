/*
 * Comment-list screen: the plImg image opens EditTextActivity for writing a comment. The
 * pinglunlist XListView is filled by an ActPingLAdapter built with this activity as its context,
 * and goback closes the screen.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.selnetro.adapter.ActPingLAdapter;
import com.selnetro.third.XListView;

public class ActPingLunActivity extends Activity {
   
	private ImageView plImg;
    private XListView pllist;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_pinglun_list);
		init();
	}
	
	private void init(){
     plImg=(ImageView) findViewById(R.id.plImg);
     plImg.setOnClickListener(new OnClickListener() {
		public void onClick(View v) {
			Intent intent=new Intent(ActPingLunActivity.this,EditTextActivity.class);
			startActivity(intent);
		}
    });
     
     pllist=(XListView) findViewById(R.id.pinglunlist);
     ActPingLAdapter apla=new ActPingLAdapter(this);
     pllist.setAdapter(apla);
     
	}
	
    public void goback(View v) {
	      this.finish();
	  }
	
}
