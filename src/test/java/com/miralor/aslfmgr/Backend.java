package com.miralor.aslfmgr;

import android.content.Context;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.UserInfo;

import org.robolectric.RuntimeEnvironment;

import standin.backoffice.BackOfficeServer;

/** Test support: the back-office stand-in, the app pointed at it, and a trial-account login. */
public final class Backend {
	public static final String TRIAL_CODE = "10001";

	public static BackOfficeServer start() throws Exception {
		BackOfficeServer server = BackOfficeServer.start();
		RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
				.putString("server", server.getBaseUrl()).commit();
		return server;
	}

	public static MgrUtilDao login() throws Exception {
		MgrUtilDao dao = MgrUtilDao.getInstance(RuntimeEnvironment.getApplication());
		UserInfo ui = new UserInfo();
		ui.setUsername(MgrUtilDao.default_username);
		ui.setPasswd(MgrUtilDao.default_passwd);
		ui.setCode(TRIAL_CODE);
		dao.login(ui);
		return dao;
	}
}
