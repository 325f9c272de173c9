/*
 * Shows a single-choice question with three answer views. Tapping one gives it the red border,
 * resets the other two to the grey border and stores its letter in answer; the listeners share
 * that field and the views that init finds after onCreate sets the layout.
 */
package com.selnetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class ActMoreActivity extends Activity {

	private TextView answer_a;
	private TextView answer_b;
	private TextView answer_c;
	/**
	 * Stays empty until a choice is tapped, then holds "a", "b" or "c".
	 */
	private String answer = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_more_answer);
		init();
	}

	private void init() {
		answer_a = (TextView) findViewById(R.id.answer_a);
		answer_b = (TextView) findViewById(R.id.answer_b);
		answer_c = (TextView) findViewById(R.id.answer_c);

		answer_a.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer_a.setBackgroundResource(R.drawable.redtext_borders);
				answer_b.setBackgroundResource(R.drawable.grey_text_borders);
				answer_c.setBackgroundResource(R.drawable.grey_text_borders);
				answer = "a";
			}
		});

		answer_b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer_a.setBackgroundResource(R.drawable.grey_text_borders);
				answer_b.setBackgroundResource(R.drawable.redtext_borders);
				answer_c.setBackgroundResource(R.drawable.grey_text_borders);
				answer = "b";
			}
		});

		answer_c.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer_a.setBackgroundResource(R.drawable.grey_text_borders);
				answer_b.setBackgroundResource(R.drawable.grey_text_borders);
				answer_c.setBackgroundResource(R.drawable.redtext_borders);
				answer = "c";
			}
		});

	}

	public void goback(View v) {
		finish();
	}

}
