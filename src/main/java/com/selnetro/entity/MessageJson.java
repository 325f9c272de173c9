/*
 * Describes one message, and afinal's Table annotation maps it to the SQLite table user_msg. Two
 * constructors set the same six message fields in the same order, and the seven-argument one also
 * sets user_id. Neither sets the int id, which stays 0 until setId runs.
 */
package com.selnetro.entity;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * 信息
 */
@Table(name = "user_msg")
public class MessageJson {
	/**
	 * The only int field and the only one that no constructor assigns, so it starts at 0.
	 */
	private int id;
	private String message_id;
	private String nick_name;
	private String message_body;
	private String create_time;
	private String message_url;
	private String sendOrFrom;
	private String user_id;
	
	
	/**
	 * Leaves every String null and id at 0, which gives code that builds instances by reflection a
	 * constructor without arguments.
	 */
	public MessageJson() {
		super();
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSendOrFrom() {
		return sendOrFrom;
	}
	public void setSendOrFrom(String sendOrFrom) {
		this.sendOrFrom = sendOrFrom;
	}
	
	
	/**
	 * Seven arguments, with user_id last after sendOrFrom; all are Strings, so a swapped pair
	 * still compiles.
	 */
	public MessageJson(String message_id, String nick_name,
			String message_body, String create_time, String message_url,
			String sendOrFrom, String user_id) {
		super();
		this.message_id = message_id;
		this.nick_name = nick_name;
		this.message_body = message_body;
		this.create_time = create_time;
		this.message_url = message_url;
		this.sendOrFrom = sendOrFrom;
		this.user_id = user_id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	/**
	 * Six arguments, so user_id stays null, unlike with the seven-argument constructor above.
	 */
	public MessageJson(String message_id, String nick_name,
			String message_body, String create_time, String message_url,
			String sendOrFrom) {
		super();
		this.message_id = message_id;
		this.nick_name = nick_name;
		this.message_body = message_body;
		this.create_time = create_time;
		this.message_url = message_url;
		this.sendOrFrom = sendOrFrom;
	}
	public String getMessage_id() {
		return message_id;
	}
	public void setMessage_id(String message_id) {
		this.message_id = message_id;
	}
	public String getNick_name() {
		return nick_name;
	}
	public void setNick_name(String nick_name) {
		this.nick_name = nick_name;
	}
	public String getMessage_body() {
		return message_body;
	}
	public void setMessage_body(String message_body) {
		this.message_body = message_body;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public String getMessage_url() {
		return message_url;
	}
	public void setMessage_url(String message_url) {
		this.message_url = message_url;
	}
	
	

}
