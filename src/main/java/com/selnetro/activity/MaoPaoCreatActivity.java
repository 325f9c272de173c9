/*
 * Checkbox-style setup screen: each of two rows flips its own boolean flag and swaps its icon
 * between two drawables. next opens MaoPaoCreatSecActivity with a plain intent that carries
 * neither flag.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MaoPaoCreatActivity extends Activity {

	private LinearLayout remberphone;
	private LinearLayout hours;
	/**
	 * Both start false, matching the unchecked icon; true shows mp_creat_checks.
	 */
	private boolean pflag = false;
	private boolean hflag = false;
	private ImageView checkphone;
	private ImageView checkhours;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, which keeps it ahead of any content
		// being added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maopao_creat_layout);
		init();
	}

	private void init() {
		remberphone = (LinearLayout) findViewById(R.id.remberphone);
		hours = (LinearLayout) findViewById(R.id.hours);
		checkphone = (ImageView) findViewById(R.id.checkphone);
		checkhours = (ImageView) findViewById(R.id.checkhours);
		remberphone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap flips the state: false becomes true with the checked drawable, and true
				// becomes false with the plain one.
				if (pflag) {
					checkphone.setImageResource(R.drawable.mp_creat_check);
					pflag = false;
				} else {
					checkphone.setImageResource(R.drawable.mp_creat_checks);
					pflag = true;
				}

			}
		});
		hours.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hflag) {
					checkhours.setImageResource(R.drawable.mp_creat_check);
					hflag = false;
				} else {
					checkhours.setImageResource(R.drawable.mp_creat_checks);
					hflag = true;
				}
			}
		});
	}

	/**
	 * Finishing returns the user to whichever activity started this one.
	 */
	public void goback(View v) {
		finish();
	}

	public void next(View v) {
		Intent intent = new Intent(this, MaoPaoCreatSecActivity.class);
		startActivity(intent);
	}

}
