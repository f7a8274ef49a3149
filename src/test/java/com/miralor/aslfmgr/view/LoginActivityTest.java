/*
 * Tests the login screen against the back-office server. It covers input checks, a failed and then
 * a successful login that leads to MessageActivity loading the home page, and the trial login type
 * that fills and locks the fields. It also covers offline mode, the update prompt for a newer
 * server version, sharing the download link, merchant-code choice with its settings screens, the
 * custom image button, and version comparison. The helpers idle the main looper, read the latest
 * toast, and fill and submit the form; LinkActivitiesTest reuses idle and toast.
 */
package com.miralor.aslfmgr.view;

import static com.miralor.aslfmgr.Backend.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.info.LinkInfo;
import com.miralor.utils.Utils;


import net.miralor.aslfmgr.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	BackOfficeServer server;

	@After
	public void stop() {
		if (server != null) server.stop();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text "null", so callers can compare or
		// call startsWith without meeting a null.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	static LoginActivity login(String user, String pw, String code) {
		// Each call builds a fresh activity, so an earlier screen keeps its own state.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.etUsername.setText(user);
		a.etPasswd.setText(pw);
		a.etMerchantCode.setText(code);
		a.btnLogin.performClick();
		return a;
	}

	@Test
	public void logInShowsHomePage() throws Exception {
		server = Backend.start();
		login("demo", "", "10001");
		// An empty password is refused without waiting on the server, so the toast is there at
		// once.
		assertEquals("商码账号或密码不得为空", toast());
		LoginActivity a = login("demo", "bad", "10001");
		// A wrong password needs a server round trip, so the test waits for the error toast.
		until(() -> toast().startsWith("登录发生"));
		assertEquals("登录发生错误：用户名或密码错误", toast());
		a.etPasswd.setText("123456");
		a.btnLogin.performClick();
		// A good login finishes this screen after starting the next one.
		until(a::isFinishing);
		assertEquals("登录成功", toast());
		Intent next = shadowOf(a).getNextStartedActivity();
		MessageActivity m = Robolectric.buildActivity(MessageActivity.class, next).setup().get();
		String url = MgrUtilDao.getInstance(m).targetUrl;
		// The DAO's target URL, set by the login, points at the trial merchant's home page on this
		// server.
		assertTrue(url.startsWith(server.getBaseUrl() + "/m/10001/home"));
		until(() -> url.equals(shadowOf(m.webview).getLastLoadedUrl()));
		a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A new login screen comes back filled with the last successful username, password and
		// code.
		assertEquals("demo 123456 10001", a.etUsername.getText() + " " + a.etPasswd.getText() + " " + a.etMerchantCode.getText());
	}

	@Test
	public void trialTypeAndOfflineLockFields() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The two login types are joined into one string; the second one is the trial type.
		assertEquals("个性定制免费体验", "" + a.spLoginType.getItemAtPosition(0) + a.spLoginType.getItemAtPosition(1));
		a.spLoginType.setSelection(1);
		// Choosing the trial type fills in the demo credentials and disables all three fields;
		// going back to the first type enables them again.
		until(() -> a.etUsername.length() > 0);
		assertEquals("demo 123456", a.etUsername.getText() + " " + a.etPasswd.getText());
		assertFalse(a.etUsername.isEnabled() || a.etPasswd.isEnabled() || a.etMerchantCode.isEnabled());
		a.spLoginType.setSelection(0);
		until(a.etUsername::isEnabled);
		// Offline mode locks the type spinner as well as the three fields.
		a.cbOffline.performClick();
		assertFalse(a.spLoginType.isEnabled() || a.etUsername.isEnabled() || a.etPasswd.isEnabled() || a.etMerchantCode.isEnabled());
	}

	@Test
	public void newerServerVersionPromptsUpdate() throws Exception {
		server = Backend.start();
		// Version 1.1 counts as newer than the installed app (see versionCompare), so login
		// succeeds but then asks for an update.
		server.setAppVersion("1.1");
		LoginActivity a = login("demo", "123456", "10001");
		until(() -> toast().equals("登录成功"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本，需要升级后才能使用", shadowOf(d).getMessage());
		// The positive button opens the download link and keeps the login screen open; after a
		// second login, the negative button goes on to MessageActivity and finishes it.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(MgrUtilDao.getInstance(a).getDownloadlink(), view.getDataString());
		assertFalse(a.isFinishing());
		// Resetting the toast makes the wait below see the second login's toast rather than the
		// first.
		ShadowToast.reset();
		a.btnLogin.performClick();
		until(() -> toast().equals("登录成功"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(MessageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareSendsDownloadLinkOrPrompt() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Before any login the share text is a prompt to log in and initialise; afterwards it is
		// the server's APK download link.
		assertEquals("尚未初始化，请登录后完成初始化", share(a));
		server = Backend.start();
		Backend.login();
		assertEquals(server.getBaseUrl() + "/download/app.apk", share(a));
	}

	static String share(LoginActivity a) {
		a.findViewById(R.id.login_btn_share).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		// Sharing goes through a chooser, so the text sits in the intent carried as EXTRA_INTENT.
		return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void merchantCodeSpinnerLabelAndSettings() throws Exception {
		MgrUtilDao dao = MgrUtilDao.getInstance(RuntimeEnvironment.getApplication());
		LinkInfo x = LinkActivitiesTest.link("甲", "10001"), y = LinkActivitiesTest.link("乙", "1234567890");
		ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
		LoginActivity a = c.get();
		// With nothing chosen, the first stored code becomes the current one.
		until(() -> dao.getCodeId() == x.getDbId());
		assertEquals("乙", a.spLinkName.getItemAtPosition(1));
		a.spLinkName.setSelection(1);
		until(() -> dao.getCodeId() == y.getDbId());
		assertEquals("1234567890", dao.getCode());
		// A code longer than eight characters is cut to eight in the label with an ellipsis:
		// 1234567890 shows as 12345678....
		assertEquals("商家识别码12345678...(单击设置修改)", a.tvCode.getText().toString());
		a.findViewById(R.id.login_btn_setting).performClick();
		assertEquals(LinkListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// With the code list turned off, the setting button goes straight to the add screen, which
		// hides its name row and takes a single code.
		dao.useCodeList = false;
		a.findViewById(R.id.login_btn_setting).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(LinkAddActivity.class.getName(), add.getComponent().getClassName());
		LinkAddActivity b = Robolectric.buildActivity(LinkAddActivity.class, add).setup().get();
		assertEquals(View.GONE, b.findViewById(R.id.linkadd_tr_name).getVisibility());
		b.etLinkUrl.setText("30001");
		b.findViewById(R.id.linkadd_btn_ok).performClick();
		shadowOf(a).receiveResult(add, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
		assertEquals("商家识别码30001(单击设置修改)", a.tvCode.getText().toString());
		// The rows are deleted while the screen is paused, so resume has to reload them; with no
		// codes the spinner ends up empty.
		c.pause();
		for (LinkInfo i : dao.queryLinkListFromDB()) dao.deleteLinkInfoByDbId(i.getDbId());
		c.resume();
		idle();
		assertEquals(0, a.spLinkName.getCount());
	}

	@Test
	public void buttonTakesAnyTextSizeUnitAndKeepsItsBackground() {
		Context c = RuntimeEnvironment.getApplication();
		// The text size is given in dp, while the background, padding and id are meant for the
		// button itself.
		MyImageButton b = new MyImageButton(c, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "18dp")
				.addAttribute(android.R.attr.background, "@drawable/btn_bg").addAttribute(android.R.attr.padding, "8dp")
				.addAttribute(android.R.attr.id, "@id/login_btn_login").build());
		TextView t = (TextView) b.getChildAt(0);
		// 18dp becomes 18 times the display density in pixels, and the inner TextView takes none
		// of the button's background, padding or id.
		assertEquals(18 * c.getResources().getDisplayMetrics().density, t.getTextSize(), 0.01);
		assertEquals(R.id.login_btn_login, b.getId());
		assertTrue(t.getBackground() == null && t.getPaddingTop() == 0 && t.getId() == View.NO_ID);
	}

	@Test
	public void versionCompare() {
		Context c = RuntimeEnvironment.getApplication();
		// Missing trailing parts compare as zero: 1.1, 1.0.1 and 2 are newer, while 1.0 and 1.0.0
		// are not, and neither an empty string nor a non-numeric one counts as newer.
		assertTrue(Utils.hasNewVersion(c, "1.1") && Utils.hasNewVersion(c, "1.0.1") && Utils.hasNewVersion(c, "2"));
		assertFalse(Utils.hasNewVersion(c, "1.0") || Utils.hasNewVersion(c, "1.0.0") || Utils.hasNewVersion(c, "0.9.9")
				|| Utils.hasNewVersion(c, "") || Utils.hasNewVersion(c, "x"));
	}
}
