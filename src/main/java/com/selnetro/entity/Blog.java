/*
 * Holds one blog post together with its author's display data and a tag name, all as Strings, with
 * getters and setters and no logic. It implements Serializable, and every field is a String, which
 * is serializable itself. No no-argument constructor is declared, so instances come only from the
 * two constructors. Both share the same thirteen leading parameters. The fourteen-argument one
 * also sets favored, which otherwise stays null until setFavored runs.
 */
package com.selnetro.entity;

import java.io.Serializable;

/**
 * 博客信息
 */
public class Blog implements Serializable {

    /**
     * Ids, counts and create_time are kept as text, so comparing or summing them needs parsing
     * first.
     */
    private String blog_id;
    private String user_id;
    private String tag_id;
    /**
     * A single String, not a list of entries.
     */
    private String media_list;
    private String blog_body;
    private String favor_count;
    private String create_time;
    private String post_count;
    private String nick_name;
    private String sex;
    private String level;
    private String avatar_url;
    private String tag_name;
    
    /**
     * Left null by the thirteen-argument constructor; only the fourteen-argument constructor and
     * setFavored assign it.
     */
    private String favored;
	

	
	public String getFavored() {
		return favored;
	}

	public void setFavored(String favored) {
		this.favored = favored;
	}

	public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getBlog_id() {
        return blog_id;
    }

    public void setBlog_id(String blog_id) {
        this.blog_id = blog_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTag_id() {
        return tag_id;
    }

    public void setTag_id(String tag_id) {
        this.tag_id = tag_id;
    }

    public String getMedia_list() {
        return media_list;
    }

    public void setMedia_list(String media_list) {
        this.media_list = media_list;
    }

    public String getBlog_body() {
        return blog_body;
    }

    public void setBlog_body(String blog_body) {
        this.blog_body = blog_body;
    }

    public String getFavor_count() {
        return favor_count;
    }

    public void setFavor_count(String favor_count) {
        this.favor_count = favor_count;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPost_count() {
        return post_count;
    }

    public void setPost_count(String post_count) {
        this.post_count = post_count;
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

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    /**
     * Thirteen arguments in a fixed order. Since all of them are Strings, arguments given in the
     * wrong order still compile and land in the wrong fields.
     */
    public Blog(String blog_id, String user_id, String tag_id,
            String media_list, String blog_body, String favor_count,
            String create_time, String post_count, String nick_name,
            String sex, String level, String avatar_url, String tag_name) {
        super();
        this.blog_id = blog_id;
        this.user_id = user_id;
        this.tag_id = tag_id;
        this.media_list = media_list;
        this.blog_body = blog_body;
        this.favor_count = favor_count;
        this.create_time = create_time;
        this.post_count = post_count;
        this.nick_name = nick_name;
        this.sex = sex;
        this.level = level;
        this.avatar_url = avatar_url;
        this.tag_name = tag_name;
    }

	/**
	 * The same thirteen arguments in the same order, with favored appended last.
	 */
	public Blog(String blog_id, String user_id, String tag_id,
			String media_list, String blog_body, String favor_count,
			String create_time, String post_count, String nick_name,
			String sex, String level, String avatar_url, String tag_name,
			String favored) {
		super();
		this.blog_id = blog_id;
		this.user_id = user_id;
		this.tag_id = tag_id;
		this.media_list = media_list;
		this.blog_body = blog_body;
		this.favor_count = favor_count;
		this.create_time = create_time;
		this.post_count = post_count;
		this.nick_name = nick_name;
		this.sex = sex;
		this.level = level;
		this.avatar_url = avatar_url;
		this.tag_name = tag_name;
		this.favored = favored;
	}

	
}
