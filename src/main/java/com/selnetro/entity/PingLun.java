/*
 * Holds one comment on an event as strings, all set by the constructor and never changed
 * afterwards. Only the post id, comment text, time, nickname, avatar URL and level have getters.
 * The event id, user id, favour count and media URL are stored with no getter.
 */
package com.selnetro.entity;

/**
 * 活动评论
 */
public class PingLun {

    private String post_id;
    private String event_id;
    private String user_id;
    private String comment;
    private String favor_count;
    private String media_url;
    private String create_time;
    private String nick_name;
    private String avatar_url;
    private String level;

    public PingLun(String post_id, String event_id, String user_id,
            String comment, String favor_count, String media_url,
            String create_time, String nick_name, String avatar_url,
            String level) {
        super();
        this.post_id = post_id;
        this.event_id = event_id;
        this.user_id = user_id;
        this.comment = comment;
        this.favor_count = favor_count;
        this.media_url = media_url;
        this.create_time = create_time;
        this.nick_name = nick_name;
        this.avatar_url = avatar_url;
        this.level = level;
    }

    public String getPost_id() {
        return post_id;
    }

    public String getComment() {
        return comment;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getNick_name() {
        return nick_name;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getLevel() {
        return level;
    }
}
