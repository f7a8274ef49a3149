/*
 * Passes the value of MgrUtilDao's getCustomurl() to the MessageActivity init after the base
 * onCreate has run.
 */
package com.miralor.aslfmgr.view;

import android.os.Bundle;

import com.miralor.aslfmgr.dao.MgrUtilDao;

public class CustomActivity extends MessageActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		init(MgrUtilDao.getInstance(this).getCustomurl());
	}
}
