/*
 * Opens the message screen on the URL from MgrUtilDao.getYj_url, passed to init after the base
 * onCreate.
 */
package com.miralor.aslfmgr.view;

import android.os.Bundle;

import com.miralor.aslfmgr.dao.MgrUtilDao;

public class WkfActivity extends MessageActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MgrUtilDao mgrUtilDao = MgrUtilDao.getInstance(this);
		String yj_url = mgrUtilDao.getYj_url();
		init(yj_url);
	}
	
	

}
