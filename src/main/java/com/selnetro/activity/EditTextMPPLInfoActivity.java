/*
 * Replies to a reply under a bubble, reusing the parent's posting flow. It hints the target
 * nickname and prefixes "回复<nickname>:" to the sent text.
 */
package com.selnetro.activity;

import android.os.Bundle;

/**
 * 回复冒泡下的一条回复
 */
public class EditTextMPPLInfoActivity extends EditTextMPInfoActivity {
	private String nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		nickname = getIntent().getStringExtra("nickname");
		content.setHint("回复" + nickname);
	}

	@Override
	protected String replyBody(String text) {
		return "回复" + nickname + ":" + text;
	}
}
