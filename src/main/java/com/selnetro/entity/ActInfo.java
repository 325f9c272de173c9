/*
 * Carries the details of one event as plain fields with getters and setters, with no logic or
 * checks of its own. Besides the no-argument constructor, three constructors share the same
 * seventeen leading parameters in the same order. The eighteen-argument one adds the nickname
 * list, and the nineteen-argument one adds detail_url as well. Which constructor is used therefore
 * decides which trailing fields stay null. Lists are stored and returned as the same references
 * the caller passed, so an edit made through either side is seen by both.
 */
package com.selnetro.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动详情
 */
public class ActInfo {

    /**
     * Every field is a String or a list of Strings, so times, limits and rewards are kept as text,
     * and any comparison or arithmetic on them needs parsing first.
     */
    private String favor_id;// 点赞id
    private String collection_id;

    private String event_id;// 活动ID
    private String event_title;// 标题
    /**
     * Held as a list of Strings here, unlike the single String with the same name in ActListInfo.
     */
    private List<String> event_pic_list;// 图片连接
    private String event_begin_time;// 开始时间
    private String event_end_time;// 结束时间
    private String member_number_limit;// 人数限制
    private String member_level_limit;// 会员等级
    private String join_reward;// 参加奖励
    private String venues;// 地点
    private String event_comment;// 内容
    private String tag_name;// 标签

    /**
     * school and headicon are separate lists, and this class keeps no link between their
     * positions; any pairing by index depends on how they were filled.
     */
    private List<String> school;
    private List<String> headicon;
    private String typename;// 活动类型
    private String join_modle;// 参加方式
    
    /**
     * Declared as ArrayList rather than List, so its setter and the eighteen- and
     * nineteen-argument constructors accept only ArrayList instances.
     */
    private ArrayList<String> nickname;// 昵称
    

    
    
    public String getFavor_id() {
		return favor_id;
	}

	public void setFavor_id(String favor_id) {
		this.favor_id = favor_id;
	}

	public String getCollection_id() {
		return collection_id;
	}

	public void setCollection_id(String collection_id) {
		this.collection_id = collection_id;
	}

	public String getJoin_modle() {
        return join_modle;
    }

    public void setJoin_modle(String join_modle) {
        this.join_modle = join_modle;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    /**
     * Leaves every field null; values arrive later through the setters.
     */
    public ActInfo() {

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

    /**
     * Returns the stored list itself, not a copy, so changes made to the result change this
     * object.
     */
    public List<String> getEvent_pic_list() {
        return event_pic_list;
    }

    public void setEvent_pic_list(List<String> event_pic_list) {
        this.event_pic_list = event_pic_list;
    }

    public String getEvent_begin_time() {
        return event_begin_time;
    }

    public void setEvent_begin_time(String event_begin_time) {
        this.event_begin_time = event_begin_time;
    }

    public String getEvent_end_time() {
        return event_end_time;
    }

    public void setEvent_end_time(String event_end_time) {
        this.event_end_time = event_end_time;
    }

    public String getMember_number_limit() {
        return member_number_limit;
    }

    public void setMember_number_limit(String member_number_limit) {
        this.member_number_limit = member_number_limit;
    }

    public String getMember_level_limit() {
        return member_level_limit;
    }

    public void setMember_level_limit(String member_level_limit) {
        this.member_level_limit = member_level_limit;
    }

    public String getJoin_reward() {
        return join_reward;
    }

    public void setJoin_reward(String join_reward) {
        this.join_reward = join_reward;
    }

    public String getVenues() {
        return venues;
    }

    public void setVenues(String venues) {
        this.venues = venues;
    }

    public String getEvent_comment() {
        return event_comment;
    }

    public void setEvent_comment(String event_comment) {
        this.event_comment = event_comment;
    }

    public String getTag_name() {
        return tag_name;
    }

    public void setTag_name(String tag_name) {
        this.tag_name = tag_name;
    }

    public List<String> getSchool() {
        return school;
    }

    public void setSchool(List<String> school) {
        this.school = school;
    }

    public List<String> getHeadicon() {
        return headicon;
    }

    public void setHeadicon(List<String> headicon) {
        this.headicon = headicon;
    }

    /**
     * Seventeen arguments, with nickname and detail_url left null. Most parameters are Strings, so
     * a swapped pair of same-typed arguments still compiles and silently lands in the wrong field.
     */
    public ActInfo(String favor_id, String collection_id, String event_id, String event_title,
			List<String> event_pic_list, String event_begin_time,
			String event_end_time, String member_number_limit,
			String member_level_limit, String join_reward, String venues,
			String event_comment, String tag_name, List<String> school,
			List<String> headicon, String typename, String join_modle) {
		super();
		this.favor_id=favor_id;
		this.collection_id=collection_id;
		this.event_id = event_id;
		this.event_title = event_title;
		this.event_pic_list = event_pic_list;
		this.event_begin_time = event_begin_time;
		this.event_end_time = event_end_time;
		this.member_number_limit = member_number_limit;
		this.member_level_limit = member_level_limit;
		this.join_reward = join_reward;
		this.venues = venues;
		this.event_comment = event_comment;
		this.tag_name = tag_name;
		this.school = school;
		this.headicon = headicon;
		this.typename = typename;
		this.join_modle = join_modle;
	}

	/**
	 * Returns the same ArrayList that was passed in, so changes to it are visible here.
	 */
	public ArrayList<String> getNickname() {
		return nickname;
	}

	public void setNickname(ArrayList<String> nickname) {
		this.nickname = nickname;
	}
	/**
	 * Declared among the methods but an ordinary instance field; only the nineteen-argument
	 * constructor and setDetail_url assign it.
	 */
	private String detail_url;

	
	
	
	/**
	 * The same seventeen leading parameters as the constructor above, plus nickname; detail_url
	 * stays null.
	 */
	public ActInfo(String favor_id, String collection_id, String event_id,
            String event_title, List<String> event_pic_list,
            String event_begin_time, String event_end_time,
            String member_number_limit, String member_level_limit,
            String join_reward, String venues, String event_comment,
            String tag_name, List<String> school, List<String> headicon,
            String typename, String join_modle, ArrayList<String> nickname) {
        super();
        this.favor_id = favor_id;
        this.collection_id = collection_id;
        this.event_id = event_id;
        this.event_title = event_title;
        this.event_pic_list = event_pic_list;
        this.event_begin_time = event_begin_time;
        this.event_end_time = event_end_time;
        this.member_number_limit = member_number_limit;
        this.member_level_limit = member_level_limit;
        this.join_reward = join_reward;
        this.venues = venues;
        this.event_comment = event_comment;
        this.tag_name = tag_name;
        this.school = school;
        this.headicon = headicon;
        this.typename = typename;
        this.join_modle = join_modle;
        this.nickname = nickname;
    }

    /**
     * Sets all nineteen fields, with detail_url as the last argument after nickname.
     */
    public ActInfo(String favor_id, String collection_id, String event_id,
            String event_title, List<String> event_pic_list,
            String event_begin_time, String event_end_time,
            String member_number_limit, String member_level_limit,
            String join_reward, String venues, String event_comment,
            String tag_name, List<String> school, List<String> headicon,
            String typename, String join_modle, ArrayList<String> nickname,
            String detail_url) {
        super();
        this.favor_id = favor_id;
        this.collection_id = collection_id;
        this.event_id = event_id;
        this.event_title = event_title;
        this.event_pic_list = event_pic_list;
        this.event_begin_time = event_begin_time;
        this.event_end_time = event_end_time;
        this.member_number_limit = member_number_limit;
        this.member_level_limit = member_level_limit;
        this.join_reward = join_reward;
        this.venues = venues;
        this.event_comment = event_comment;
        this.tag_name = tag_name;
        this.school = school;
        this.headicon = headicon;
        this.typename = typename;
        this.join_modle = join_modle;
        this.nickname = nickname;
        this.detail_url = detail_url;
    }

    public String getDetail_url() {
		return detail_url;
	}

	public void setDetail_url(String detail_url) {
		this.detail_url = detail_url;
	}

	

}
