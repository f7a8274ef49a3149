/*
 * Tests the tabbed main screen after a trial login from MessageActivityTest. Each test launches
 * MainActivity from its launcher entry and switches tabs by clicking tab views or popup menu
 * items. It then waits for the current tab's MessageActivity WebView to load the expected URL, and
 * reads started activities and scan results through the activity's shadow. The tests cover the
 * quit dialog, the scanner round trip, and the exit, register, custom and more screens, including
 * the long-press menu of the more page.
 */
package com.miralor.aslfmgr.view;

import static com.miralor.aslfmgr.Backend.until;
import static com.miralor.aslfmgr.view.MessageActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.google.zxing.CaptureActivity;
import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.dao.MgrUtilDao;

import java.util.*;

import net.miralor.aslfmgr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	MgrUtilDao dao;
	MainActivity m;
	ShadowActivity sm;

	@Before
	public void setUp() throws Exception {
		dao = MessageActivityTest.login();
		m = launch(MainActivity.class);
		sm = shadowOf((Activity) m);
	}

	/** Starts cls from its own entry among the app's launcher entries, as a home screen does. */
	static <T extends Activity> T launch(Class<T> cls) {
		Context app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<String> entries = new ArrayList<>();
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(main, 0)) {
			entries.add(r.activityInfo.name);
		}
		// The manifest must offer exactly these three launcher entries in this order, so a new or
		// reordered entry fails here.
		assertEquals(Arrays.asList(LoginActivity.class.getName(), MainActivity.class.getName(), CustomActivity.class.getName()), entries);
		Intent launch = new Intent(main).setClassName(app, cls.getName());
		// Building from the launcher intent with NEW_TASK matches what a home screen sends.
		return Robolectric.buildActivity(cls, launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).setup().get();
	}

	MessageActivity tab() {
		// The tests read the current tab's activity as a MessageActivity to reach its WebView.
		return (MessageActivity) m.getCurrentActivity();
	}

	void tap(int i) {
		m.getTabWidget().getChildTabViewAt(i).performClick();
	}

	void shows(String url) throws Exception {
		// Pages load after background work, so this waits for the WebView's last loaded URL before
		// asserting.
		until(() -> url.equals(shadowOf(tab().webview).getLastLoadedUrl()));
		assertEquals(url, shadowOf(tab().webview).getLastLoadedUrl());
	}

	@Test
	public void tabsLoadTheirPagesAndQuitDialogLeaves() throws Exception {
		// MainActivity opens on tab 4, whose page is the more URL followed by the trial merchant
		// code.
		assertEquals(4, m.getTabHost().getCurrentTab());
		shows(dao.getMore_url() + "&companycode=" + Backend.TRIAL_CODE);
		assertEquals("demo", ((TextView) m.findViewById(R.id.tv_tab_top_right)).getText().toString());
		String[] pages = {dao.getYj_url(), dao.getQj_url(), dao.getLf_url()};
		// Tabs 1 to 3 each load their own page, pages[i - 1].
		for (int i = 1; i <= 3; i++) {
			tap(i);
			shows(pages[i - 1]);
		}
		assertNull(sm.getNextStartedActivity());
		// The top-left title starts the browser through the application rather than the activity,
		// which is why the activity's shadow above saw nothing.
		m.findViewById(R.id.tv_tab_top_left).performClick();
		Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(dao.targetUrl, browser.getDataString());

		// Back is consumed and shows the quit dialog, whose neutral button finishes the screen;
		// the positive button of the top-right dialog returns to LoginActivity.
		assertTrue(m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(m.isFinishing());
		m.findViewById(R.id.btn_tab_top_right).performClick();
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), started(m));
	}

	@Test
	public void scanTabOpensScannerAndResultsPickTabOrPage() throws Exception {
		tap(0);
		// The first tap on tab 0 starts one scanner request, and no second one is queued until the
		// tab is tapped again.
		shows(dao.targetUrl);
		assertEquals(View.VISIBLE, tab().findViewById(R.id.tv_title).getVisibility());
		IntentForResult scan = sm.getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertNull(sm.getNextStartedActivityForResult());
		tap(0);
		scan = sm.getNextStartedActivityForResult();
		// A result carrying a title selects the tab of that name, here tab 3; an unknown title
		// leaves the current tab unchanged.
		sm.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("title", "礼服"));
		assertEquals(3, m.getTabHost().getCurrentTab());
		sm.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("title", "无此页"));
		assertEquals(3, m.getTabHost().getCurrentTab());

		tap(0);
		scan = sm.getNextStartedActivityForResult();
		String code = dao.getQj_url() + "&code=A1";
		// A result carrying loadUrl loads that URL in the tab and hides its title bar.
		sm.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("loadUrl", code));
		shows(code);
		assertEquals(View.GONE, tab().findViewById(R.id.tv_title).getVisibility());

		// the tab's own scanner (page bridge openScan) answered through MainActivity
		((MessageActivity.AndroidInterface) shadowOf(tab().webview).getJavascriptInterface("java_obj")).openScan();
		// The scanner request appears only after the main looper has run.
		shadowOf(Looper.getMainLooper()).idle();
		scan = sm.getNextStartedActivityForResult();
		assertEquals(MessageActivity.REQUEST_CODE_SCAN, scan.requestCode);
		sm.receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("loadUrl", "A2"));
		// A scan started by the tab comes back with REQUEST_CODE_SCAN, and its code is passed to
		// the page as a setScanResult call.
		assertEquals("setScanResult(\"A2\")", shadowOf(tab().webview).getLastEvaluatedJavascript());
	}

	@Test
	public void popMenuSwitchesTabs() throws Exception {
		// Each pair gives a popup item position and the tab it should select; items 5 and 3 both
		// lead to tab 2.
		int[][] itemToTab = {{0, 1}, {5, 2}, {3, 2}, {4, 4}};
		for (int[] t : itemToTab) {
			m.findViewById(R.id.btn_tab_top_left).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) popup().getContentView();
			assertEquals(7, list.getCount());
			// Every item click also closes the popup.
			list.performItemClick(list.getChildAt(t[0]), t[0], t[0]);
			assertEquals(t[1], m.getTabHost().getCurrentTab());
			assertFalse(popup().isShowing());
		}
	}

	@Test
	public void otherScreens() throws Exception {
		// ExitActivity runs as a child of MainActivity, so its exit button finishes the parent.
		m.getLocalActivityManager().startActivity("exit", new Intent(m, ExitActivity.class));
		m.getLocalActivityManager().getActivity("exit").findViewById(R.id.more_btn_exit).performClick();
		assertTrue(m.isFinishing());
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		assertEquals("This is Example 2 Activity", ((TextView) reg.findViewById(R.id.example_tv)).getText().toString());
		CustomActivity custom = launch(CustomActivity.class);
		until(() -> dao.getCustomurl().equals(shadowOf(custom.webview).getLastLoadedUrl()));
		assertEquals(dao.getCustomurl(), shadowOf(custom.webview).getLastLoadedUrl());

		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		until(() -> dao.getQj_url().equals(shadowOf(more.webview).getLastLoadedUrl()));
		View.OnLongClickListener press = shadowOf(more.webview).getOnLongClickListener();
		// The long-press menu offers three items: refresh reloads once, share sends a text
		// containing the more URL without leaving the page, and home loads getQj_url() again.
		press.onLongClick(more.webview);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		String items = "";
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			items += menu.getAdapter().getItem(i) + " ";
		}
		assertEquals("刷新 分享 首页 ", items);
		menu.clickOnItem(0);
		assertEquals(1, shadowOf(more.webview).getReloadInvocations());
		more.webview.loadUrl(dao.targetUrl);
		press.onLongClick(more.webview);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent share = shadowOf(more).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(dao.getMoreurl()));
		assertEquals(dao.targetUrl, shadowOf(more.webview).getLastLoadedUrl());
		press.onLongClick(more.webview);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(dao.getQj_url(), shadowOf(more.webview).getLastLoadedUrl());
	}
}
