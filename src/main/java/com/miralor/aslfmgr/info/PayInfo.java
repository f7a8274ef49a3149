/*
 * Holds a user's payment details. toString and parseString turn them into text and back, with the
 * three fields joined by a fixed separator.
 */
package com.miralor.aslfmgr.info;

import java.io.Serializable;
import java.util.regex.Pattern;

//用户的支付信息
public class PayInfo implements Serializable {
	/**
	 * The separator is made of regex special characters, so parseString wraps it in Pattern.quote.
	 */
	public static final String SEPERATOR = "^$^";
	
	private static final long serialVersionUID = -8446867080093417383L;

	String username;//用户
	String payPasswd;//密码
	String payMoney;//余额
	
	public PayInfo(){
		
	}
	
	public PayInfo(String username, String payPasswd, String payMoney) {
		super();
		this.username = username;
		this.payPasswd = payPasswd;
		this.payMoney = payMoney;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPayPasswd() {
		return payPasswd;
	}
	public void setPayPasswd(String payPasswd) {
		this.payPasswd = payPasswd;
	}
	public String getPayMoney() {
		return payMoney;
	}
	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}
	
	@Override
	public String toString(){
		// A null field is written as the text "null". A field that contains the separator makes
		// parseString split it in the wrong place.
		return username+SEPERATOR+payPasswd+SEPERATOR+payMoney;
	}
	
	public static PayInfo parseString(String str){
		PayInfo payInfo = new PayInfo();
		
		// Returns null for null input, or when fewer than three parts come out. Any parts after
		// the third are ignored. split drops trailing empty strings, so "u^$^p^$^" (an empty
		// balance) gives only two parts and returns null.
		if( str == null ) return null;
		String[] info = str.split(Pattern.quote(SEPERATOR));
		if( info == null || info.length < 3 ) return null;
		
		payInfo.setUsername(info[0]);
		payInfo.setPayPasswd(info[1]);
		payInfo.setPayMoney(info[2]);
		
		return payInfo;
	}
}
