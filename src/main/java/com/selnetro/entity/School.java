/*
 * Holds one school's id, logo URL and name, set only in the constructor. SchoolAdapter shows the
 * logo and name, and returns the name and id when a row is picked.
 */
package com.selnetro.entity;

/**
 * 学校
 */
public class School {

	private String school_id;
	private String logo_url;
	private String school_name;

	public School(String school_id, String logo_url, String school_name) {
		super();
		this.school_id = school_id;
		this.logo_url = logo_url;
		this.school_name = school_name;
	}
	public String getSchool_id() {
		return school_id;
	}
	public String getLogo_url() {
		return logo_url;
	}
	public String getSchool_name() {
		return school_name;
	}
}
