/*
 * MessageActivity that loads a URL made from the stored more_url plus a companycode parameter
 * holding the stored code.
 */
package com.miralor.aslfmgr.view;

import android.os.Bundle;

import com.miralor.aslfmgr.dao.MgrUtilDao;

/**
 * 招贤纳士
 */
public class RecruitActivity extends MessageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//这里链接基础地址 + 公司代码
		MgrUtilDao udao = MgrUtilDao.getInstance(this);
		String url = udao.getMore_url() + "&companycode=" + udao.getCode();
		super.init(url);

	}
	

}
