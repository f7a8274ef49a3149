package com.miralor.aslfmgr;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.UserInfo;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.backoffice.BackOfficeServer;

/** Test support: the back-office stand-in, the app pointed at it, a trial-account login, and waiting on the main looper. */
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

	/** Runs the main looper until done holds, failing after about eight seconds. */
	public static void until(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail();
	}
}
