/*
 * Carries the summary of one event for a list display as plain fields with getters and setters.
 * The five-argument constructor fills only the id, title, begin time, picture string and
 * post_count, leaving school_list, tag_name, end_time, type_name and venues null. The ten-argument
 * constructor fills every field, and the no-argument one fills none. Every value except
 * school_list is a String.
 */
package com.selnetro.entity;

import java.util.List;

/**
 * 活动列表信息
 */
public class ActListInfo {

    private String event_id;// 活动id
    private String event_title;// 活动主题
    private String event_begin_time;// 活动时间
    /**
     * The only list field; it is stored and returned by reference, not copied.
     */
    private List<String> school_list;// 学校
    private String tag_name;// 标签
    /**
     * A single String here, whereas ActInfo keeps a field with the same name as a list of Strings.
     */
    private String event_pic_list;// 图片列表
    private String post_count;// 参加人数

    private String end_time;// 活动结束时间
    private String type_name;// 活动类型
    private String venues;// 地点

    /**
     * Puts event_pic_list just before post_count. Both are Strings, so swapping them still
     * compiles.
     */
    public ActListInfo(String event_id, String event_title,
            String event_begin_time, String event_pic_list, String post_count) {
        super();
        this.event_id = event_id;
        this.event_title = event_title;
        this.event_begin_time = event_begin_time;
        this.event_pic_list = event_pic_list;
        this.post_count = post_count;
    }

    /**
     * Inserts school_list and tag_name after the begin time and appends end_time, type_name and
     * venues, so the five arguments shared with the shorter constructor keep their relative order.
     */
    public ActListInfo(String event_id, String event_title,
            String event_begin_time, List<String> school_list,
            String tag_name, String event_pic_list, String post_count,
            String end_time, String type_name, String venues) {
        super();
        this.event_id = event_id;
        this.event_title = event_title;
        this.event_begin_time = event_begin_time;
        this.school_list = school_list;
        this.tag_name = tag_name;
        this.event_pic_list = event_pic_list;
        this.post_count = post_count;
        this.end_time = end_time;
        this.type_name = type_name;
        this.venues = venues;
    }

    public String getVenues() {
        return venues;
    }

    public void setVenues(String venues) {
        this.venues = venues;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getPost_count() {
        return post_count;
    }

    public void setPost_count(String post_count) {
        this.post_count = post_count;
    }

    /**
     * Leaves every field null, to be filled through the setters.
     */
    public ActListInfo() {

    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_begin_time() {
        return event_begin_time;
    }

    public void setEvent_begin_time(String event_begin_time) {
        this.event_begin_time = event_begin_time;
    }

    public List<String> getSchool_list() {
        return school_list;
    }

    public void setSchool_list(List<String> school_list) {
        this.school_list = school_list;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public String getEvent_pic_list() {
        return event_pic_list;
    }

    public void setEvent_pic_list(String event_pic_list) {
        this.event_pic_list = event_pic_list;
    }

}
