/*
 * Turns two images, pic and aqView, with a pair of RotateAnimation runs whenever either image is
 * tapped, and swaps each image's drawable once its animation passes the halfway mark. Both click
 * listeners share the pflag and hflag fields and flip them together, so a tap on either image
 * moves both images to their other face. The activity itself listens to pic's animation and picks
 * pic's drawable from pflag, while anonymous listeners pick aqView's drawable from hflag.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.selnetro.third.RotateAnimation;
import com.selnetro.third.RotateAnimation.InterpolatedTimeListener;

public class MaoPaoCreatSecActivity extends Activity implements
		InterpolatedTimeListener {

	private ImageView pic,aqView;
	/**
	 * pflag and hflag start opposite, and every branch that changes them sets one true and the
	 * other false, so they stay opposite.
	 */
	private boolean pflag = true;
	private boolean hflag = false;
	private RotateAnimation rotateAnim = null,rotateAnim1 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView adds content, so this call
		// stays first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maopao_creat_sec_layout);
		init();
	}

	private void init() {
		pic = (ImageView) findViewById(R.id.pic);

		aqView = (ImageView) findViewById(R.id.aq);
		pic.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				float cX = pic.getWidth() / 2.0f;
				float cY = pic.getHeight() / 2.0f;
				// Because the flags are always opposite, one of these branches runs on every tap
				// and flips both.
				if (pflag == true && hflag == false) {
					pflag = false;
					hflag = true;
				} else if (pflag == false && hflag == true) {
					pflag = true;
					hflag = false;
				}
				// In both listeners pic is animated with true and aqView with false as the third
				// argument.
				rotateAnim = new RotateAnimation(cX, cY, true);
				rotateAnim.setInterpolatedTimeListener(MaoPaoCreatSecActivity.this);
				// setFillAfter keeps the final transformation on the view after the animation
				// ends.
				rotateAnim.setFillAfter(true);
				pic.startAnimation(rotateAnim);
				
				rotateAnim1 = new RotateAnimation(cX, cY, false);
				rotateAnim1.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
		            @Override
		            public void interpolatedTime(float interpolatedTime) {
		                // Past the midpoint aqView's drawable follows hflag: false gives mp_aq_pic
		                // and true gives mp_aq_pics.
		                if(!hflag && interpolatedTime > 0.5f) {  
		                	aqView.setImageResource(R.drawable.mp_aq_pic);
		                }else if(hflag && interpolatedTime > 0.5f) { 
		                	aqView.setImageResource(R.drawable.mp_aq_pics);
		                }
		            }
		        });
				rotateAnim1.setFillAfter(true);
				aqView.startAnimation(rotateAnim1);
				
			}
		});
		
		aqView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pivot is aqView's centre, and it is also used for pic's animation below.
				float cX = aqView.getWidth() / 2.0f;
				float cY = aqView.getHeight() / 2.0f;
				// This is the same flip as pic's listener, with the tests written in the other
				// order.
				if (hflag == true && pflag == false) {
					pflag = true;
					hflag = false;
				} else if (hflag == false && pflag == true) {
					pflag = false;
					hflag = true;
				}
				rotateAnim = new RotateAnimation(cX, cY, false);
				rotateAnim.setInterpolatedTimeListener(new InterpolatedTimeListener() {
					
					@Override
					public void interpolatedTime(float interpolatedTime) {
						if(!hflag && interpolatedTime > 0.5f) {  
		                	aqView.setImageResource(R.drawable.mp_aq_pic);
		                }else if(hflag && interpolatedTime > 0.5f) { 
		                	aqView.setImageResource(R.drawable.mp_aq_pics);
		                }
						
					}
				});
				rotateAnim.setFillAfter(true);
				aqView.startAnimation(rotateAnim);

				rotateAnim1 = new RotateAnimation(cX, cY, true);
				rotateAnim1.setInterpolatedTimeListener(MaoPaoCreatSecActivity.this);
				rotateAnim1.setFillAfter(true);
				pic.startAnimation(rotateAnim1);

			}
		});
		
	}

	public void goback(View v) {
		finish();
	}

	public void next(View v) {
		startActivity(new Intent(this, EditTextMPActivity.class));
	}

	@Override
	public void interpolatedTime(float interpolatedTime) {
		// Past the midpoint pic's drawable follows pflag. For example, the first tap sets pflag
		// false, so pic ends on mp_image_pic.
		if (pflag == false && interpolatedTime > 0.5f) {
			pic.setImageResource(R.drawable.mp_image_pic);
		} else if (pflag == true && interpolatedTime > 0.5f) {
			pic.setImageResource(R.drawable.mp_image_pics);
		}
	}

}
