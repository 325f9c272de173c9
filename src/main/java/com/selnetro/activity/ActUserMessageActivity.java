package com.selnetro.activity;

/**
 * 设置: 消息通知开关, 保存在 "Userinfo" 的 "message"
 */
public class ActUserMessageActivity extends ActUserSoundActivity {

	/**
	 * Reuses the sound switch with its own key, layout and the two texts.
	 */
	public ActUserMessageActivity() {
		super("message", R.layout.userinfo_setting_message, "接收新消息通知", "已关闭新消息通知");
	}
}
