/*
 * A saved login that can be serialized. toJson turns it into the request body for a login call.
 */
package com.miralor.aslfmgr.info;

import java.io.Serializable;

import org.json.JSONObject;

public class UserInfo implements Serializable {
	private static final long serialVersionUID = 4312316694998826704L;

	long dbId;
	int linkId = 0;
	String username;
	String passwd;
	/**
	 * Starts as an empty string, not null, so the tenancyName key is always put into the JSON
	 * unless setCode(null) is called.
	 */
	String code = "";
	boolean isRemember = true;
	
	/**
	 * Only code, username and passwd are sent; dbId, linkId and isRemember stay local. With
	 * org.json, putting a null value removes the key, so a null username or password leaves that
	 * key out of the JSON.
	 */
	public String toJson()throws Exception{
		JSONObject json = new JSONObject();
		
		json.put("tenancyName", code);
		json.put("usernameOrEmailAddress", username);
		json.put("password", passwd);
		
		return json.toString();
	}
	
	public boolean isRemember() {
		return isRemember;
	}
	public void setRemember(boolean isRemember) {
		this.isRemember = isRemember;
	}
	public long getDbId() {
		return dbId;
	}
	public void setDbId(long dbId) {
		this.dbId = dbId;
	}
	public int getLinkId() {
		return linkId;
	}
	public void setLinkId(int linkId) {
		this.linkId = linkId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPasswd() {
		return passwd;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
