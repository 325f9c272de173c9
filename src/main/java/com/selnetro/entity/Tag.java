/*
 * Holds one circle's id, name and picture URL as strings, fixed at construction and read through
 * getters, with no setters.
 */
package com.selnetro.entity;

/**
 * 冒泡圈子
 */
public class Tag {

    private String tag_id;
    private String tag_name;
    private String tag_pic_url;

    public Tag(String tag_id, String tag_name, String tag_pic_url) {
        super();
        this.tag_id = tag_id;
        this.tag_name = tag_name;
        this.tag_pic_url = tag_pic_url;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getTag_name() {
        return tag_name;
    }

    public String getTag_pic_url() {
        return tag_pic_url;
    }

}
