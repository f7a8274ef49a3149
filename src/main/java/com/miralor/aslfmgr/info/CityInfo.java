/*
 * A code and name pair for a province or city, filled from the server's city list.
 */
package com.miralor.aslfmgr.info;

public class CityInfo {
	String code;
	String name;

	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
