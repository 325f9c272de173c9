/*
 * A plain holder for five strings that the constructor sets together, each readable and
 * replaceable through its own getter and setter pair; nothing is parsed or checked, so every
 * value, null included, comes back exactly as it was stored.
 */
package com.selnetro.entity;

public class Version {
	
	private String main_version;
	
	private String sub_version;
	
	private String test;
	
	private String update_comment;
	
	private String download_url;

	/**
	 * Arguments are stored in the same order as the field declarations, with no conversion, so
	 * callers must pass them in that order.
	 */
	public Version(String main_version,String sub_version,String test,String update_comment,String download_url){
		this.main_version = main_version;
		this.sub_version = sub_version;
		this.test = test;
		this.update_comment = update_comment;
		this.download_url = download_url;
	}

	public String getMain_version() {
		return main_version;
	}

	public void setMain_version(String main_version) {
		this.main_version = main_version;
	}

	public String getSub_version() {
		return sub_version;
	}

	public void setSub_version(String sub_version) {
		this.sub_version = sub_version;
	}

	public String getTest() {
		return test;
	}

	public void setTest(String test) {
		this.test = test;
	}

	public String getUpdate_comment() {
		return update_comment;
	}

	public void setUpdate_comment(String update_comment) {
		this.update_comment = update_comment;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
	
	
}
