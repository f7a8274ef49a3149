/*
 * Collects the registration form through setters and turns it into the JSON body that
 * MgrUtilDao.reg posts.
 */
package com.miralor.aslfmgr.info;

import org.json.JSONObject;

public class RegInfo {
	String username;
	String passwd;
	String companyname;
	String realname;
	String tel;
	String prov;
	String city;

	/**
	 * Fields that were never set are null. JSONObject.put with a null value removes the key, so
	 * those fields are left out of the body.
	 */
	public String toJson() throws Exception {
		JSONObject json = new JSONObject();
		
		json.put("username", username);
		json.put("passwd", passwd);
		json.put("companyname", companyname);
		json.put("realname", realname);
		json.put("tel", tel);
		json.put("prov", prov);
		json.put("city", city);
		
		return json.toString();
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}
	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}
	public void setRealname(String realname) {
		this.realname = realname;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public void setProv(String prov) {
		this.prov = prov;
	}
	public void setCity(String city) {
		this.city = city;
	}
}
