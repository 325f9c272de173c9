/*
 * Holds one follow relation plus the other user's display data, all as strings fixed by the
 * eleven-argument constructor. Only the nickname, sex, avatar URL, level, certification and school
 * name have getters, and MyCountAdapter reads these to draw a row. The relation ids, enable flag
 * and time have no getter.
 */
package com.selnetro.entity;

/**
 * 关注/粉丝
 */
public class Watch {

	private String watch_id;
	private String user_id;
	private String target_id;
	private String enable;
	private String create_time;
	private String nick_name;//昵称
	private String sex;//性别
	private String avatar_url;//头像
	private String level;//等级
	private String certification;//验证
	private String school_name;//学校名字

	public Watch(String watch_id, String user_id, String target_id,
			String enable, String create_time, String nick_name, String sex,
			String avatar_url, String level, String certification,
			String school_name) {
		super();
		this.watch_id = watch_id;
		this.user_id = user_id;
		this.target_id = target_id;
		this.enable = enable;
		this.create_time = create_time;
		this.nick_name = nick_name;
		this.sex = sex;
		this.avatar_url = avatar_url;
		this.level = level;
		this.certification = certification;
		this.school_name = school_name;
	}
	public String getNick_name() {
		return nick_name;
	}
	public String getSex() {
		return sex;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	/**
	 * A decimal string that MyCountAdapter parses to index its level icons, which cover 0 to 10.
	 */
	public String getLevel() {
		return level;
	}
	public String getCertification() {
		return certification;
	}
	public String getSchool_name() {
		return school_name;
	}
}
