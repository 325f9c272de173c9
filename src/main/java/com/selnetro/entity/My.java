/*
 * Holds a user's profile summary: identity, display pictures, school, level and three counts.
 * Every field is a String with a getter and a setter. The two constructors take the same eleven
 * leading values in the same order and differ only in watch. Nothing is validated or converted, so
 * the counts arrive and leave as text.
 */
package com.selnetro.entity;

/**
 * 我的
 */
public class My {
    
    /**
     * user_id is the only identifier kept; nick_name and the fields after it are display data.
     */
    private String user_id;//用户ID
    private String nick_name;//昵称
    private String sex;//性别
    private String avatar_url;//头像
    /**
     * back_ground_pic and avatar_url are separate picture Strings, each stored exactly as given.
     */
    private String back_ground_pic;//背景图
    
    /**
     * Free text, with no fixed set of values checked here.
     */
    private String certification;//验证
    private String school_name;//学校名字
    private String level;//等级
    /**
     * watch_count, fans_count and unread_count are Strings, so adding to or comparing them needs
     * parsing first, and a null or non-numeric value is not rejected here.
     */
    private String watch_count;//关注
    private String fans_count;//粉丝
    private String unread_count;//消息
    /**
     * Set only by the twelve-argument constructor or setWatch, so it is null after the
     * eleven-argument one.
     */
    private String watch;
	
	
	
	
	public String getWatch() {
		return watch;
	}
	public void setWatch(String watch) {
		this.watch = watch;
	}
	/**
	 * Twelve arguments in fixed order, with watch last.
	 */
	public My(String user_id, String nick_name, String sex, String avatar_url,
			String back_ground_pic, String certification, String school_name,
			String level, String watch_count, String fans_count,
			String unread_count, String watch) {
		super();
		this.user_id = user_id;
		this.nick_name = nick_name;
		this.sex = sex;
		this.avatar_url = avatar_url;
		this.back_ground_pic = back_ground_pic;
		this.certification = certification;
		this.school_name = school_name;
		this.level = level;
		this.watch_count = watch_count;
		this.fans_count = fans_count;
		this.unread_count = unread_count;
		this.watch = watch;
	}
	/**
	 * Same order without watch, which stays null.
	 */
	public My(String user_id, String nick_name, String sex, String avatar_url,
			String back_ground_pic, String certification, String school_name,
			String level, String watch_count, String fans_count, String unread_count) {
		super();
		this.user_id = user_id;
		this.nick_name = nick_name;
		this.sex = sex;
		this.avatar_url = avatar_url;
		this.back_ground_pic = back_ground_pic;
		this.certification = certification;
		this.school_name = school_name;
		this.level = level;
		this.watch_count = watch_count;
		this.fans_count = fans_count;
		this.unread_count = unread_count;
	}
	/**
	 * These getters and setters pass values in and out unchanged, with no check for null or
	 * format.
	 */
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getAvatar_url() {
		return avatar_url;
	}
	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}
	public String getBack_ground_pic() {
		return back_ground_pic;
	}
	public void setBack_ground_pic(String back_ground_pic) {
		this.back_ground_pic = back_ground_pic;
	}
	public String getCertification() {
		return certification;
	}
	public void setCertification(String certification) {
		this.certification = certification;
	}
	public String getSchool_name() {
		return school_name;
	}
	public void setSchool_name(String school_name) {
		this.school_name = school_name;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public String getWatch_count() {
		return watch_count;
	}
	public void setWatch_count(String watch_count) {
		this.watch_count = watch_count;
	}
	public String getFans_count() {
		return fans_count;
	}
	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}
	public String getUnread_count() {
		return unread_count;
	}
	public void setUnread_count(String unread_count) {
		this.unread_count = unread_count;
	}
    
    
    

}
