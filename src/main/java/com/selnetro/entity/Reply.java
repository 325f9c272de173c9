/*
 * Holds one reply as strings, all set once by the eleven-argument constructor in field order.
 * Getters cover the reply, user and blog ids, media URL, body, time, nickname, level and avatar
 * URL. Sex and school_id are stored with no getter.
 */
package com.selnetro.entity;

/**
 * 冒泡的回复
 */
public class Reply {

    private String reply_id;
    private String user_id;
    private String blog_id;
    private String media_url;
    private String reply_body;
    private String create_time;
    private String nick_name;
    private String sex;
    private String level;
    private String avatar_url;
    private String school_id;

    public Reply(String reply_id, String user_id, String blog_id,
            String media_url, String reply_body, String create_time,
            String nick_name, String sex, String level, String avatar_url,
            String school_id) {
        super();
        this.reply_id = reply_id;
        this.user_id = user_id;
        this.blog_id = blog_id;
        this.media_url = media_url;
        this.reply_body = reply_body;
        this.create_time = create_time;
        this.nick_name = nick_name;
        this.sex = sex;
        this.level = level;
        this.avatar_url = avatar_url;
        this.school_id = school_id;
    }

    public String getReply_id() {
        return reply_id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getBlog_id() {
        return blog_id;
    }

    public String getMedia_url() {
        return media_url;
    }

    public String getReply_body() {
        return reply_body;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getLevel() {
        return level;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

}
