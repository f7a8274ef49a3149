/*
 * Loads the MessageActivity screen with the value from MgrUtilDao's getLf_url(), passed to init
 * once the base onCreate has finished.
 */
package com.miralor.aslfmgr.view;

import android.os.Bundle;

import com.miralor.aslfmgr.dao.MgrUtilDao;

public class FinanceActivity extends MessageActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		init(MgrUtilDao.getInstance(this).getLf_url());
	}

}
