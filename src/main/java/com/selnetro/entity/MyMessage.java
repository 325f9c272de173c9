/*
 * Holds one entry of a message list: nickname, unread value, avatar, message id, body and creation
 * time, all as Strings. afinal's Id annotation on nick_name makes that field the record's key,
 * stored in the column userId. As a result, two entries with the same nick_name share one key.
 */
package com.selnetro.entity;

import net.tsz.afinal.annotation.sqlite.Id;

/**
 * 信息
 */
public class MyMessage {

    @Id(column = "userId")
    private String nick_name;
    /**
     * A String, so a count or flag stored in it has to be parsed before use.
     */
    private String unread;
    private String avatar_url;
    private String message_id;
    private String message_body;
    private String create_time;

    /**
     * 无参构造
     */
    public MyMessage() {
        super();
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getUnread() {
        return unread;
    }

    public void setUnread(String unread) {
        this.unread = unread;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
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

    /**
     * Six Strings in a fixed order with nick_name first. Swapped arguments still compile and land
     * in the wrong fields.
     */
    public MyMessage(String nick_name, String unread, String avatar_url,
            String message_id, String message_body, String create_time) {
        super();
        this.nick_name = nick_name;
        this.unread = unread;
        this.avatar_url = avatar_url;
        this.message_id = message_id;
        this.message_body = message_body;
        this.create_time = create_time;
    }

}
