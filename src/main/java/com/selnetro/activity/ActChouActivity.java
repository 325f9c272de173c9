/*
 * Fills the list from ActChouAdapter and plays a four-step animation when the hongbao image is
 * tapped. A tap starts a background thread that sleeps 800 ms before each of four messages to the
 * handler, and only the handler, on the main thread, changes the views. The last step hides
 * hongbao and yinying and reveals the jiang layout.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.selnetro.adapter.ActChouAdapter;

//抽奖页面，抽奖动画
public class ActChouActivity extends Activity {

	private ListView list;
	private ImageView hongbao;
	private ImageView yinying;
	private RelativeLayout jiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_choujiang);

		ActChouAdapter aca = new ActChouAdapter(this);
		list = (ListView) findViewById(R.id.choujianglist);
		list.setAdapter(aca);

		hongbao = (ImageView) findViewById(R.id.hongbao);
		yinying = (ImageView) findViewById(R.id.yinying);
		jiang = (RelativeLayout) findViewById(R.id.jiang);
		hongbao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) { 
				new Thread(run).start();
			}
		});

	}

	public void goback(View v) {
		finish();
	}
	
	// 每隔800毫秒发送一步动画，共4步
	Runnable run = new Runnable() {
		
		@Override
		public void run() {
			// Messages 0 to 3 arrive about 800, 1600, 2400 and 3200 ms after the tap, matching
			// each step's 800 ms animation length.
			for(int i=0;i<4;i++){
			 try {
				Thread.sleep(800);
				h.sendEmptyMessage(i);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}
		}
	};

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may safely
	 * change views.
	 */
	private Handler h = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// Squeezes yinying to 80% width around its bottom-center pivot while hongbao rises
				// 30 px and returns, since no fill-after is set.
				Animation sa1 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				sa1.setDuration(800);
				yinying.startAnimation(sa1);
				
				Animation ta = new TranslateAnimation(0, 0, 0, -30);
				ta.setDuration(800);
				ta.setFillBefore(true);
				hongbao.startAnimation(ta);

				break;

			case 1:
				Animation sa2 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				sa2.setDuration(800);
				yinying.startAnimation(sa2);

				// Steps 1 and 2 repeat the bounce with a 20 px rise.
				Animation ta1 = new TranslateAnimation(0, 0, 0, -20);
				ta1.setDuration(800);
				ta1.setFillBefore(true);
				hongbao.startAnimation(ta1);
				
				break;

			case 2:
				Animation sa3 = new ScaleAnimation(1.0f, 0.8f, 1.0f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 1.0f);
				sa3.setDuration(800);
				yinying.startAnimation(sa3);
				
				Animation ta2 = new TranslateAnimation(0, 0, 0, -20);
				ta2.setDuration(800);
				ta2.setFillBefore(true);
				hongbao.startAnimation(ta2);
				
				break;
			case 3:
				// Grows jiang from 10% to full size around its center, then makes it visible; GONE
				// takes the other two images out of the layout.
				Animation sa4 = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				sa4.setDuration(800);
				jiang.startAnimation(sa4);
				jiang.setVisibility(View.VISIBLE);
				yinying.setVisibility(View.GONE);
				hongbao.setVisibility(View.GONE);
				
				
			}

		}
	};

}
