/*
 * Follows scan results back into the screens that started the scanner: a link code field, the
 * toolbar scan, the page's openScan bridge call, tab-bar scans in MessageActivity and in the
 * scanner itself, and MainActivity's first tab. Tests that load pages start the backend and log in
 * first. scanBack then answers the latest for-result start with RESULT_OK and the data built by
 * scan, and waits for a loaded URL that ends in the scanned text.
 */
package com.miralor.aslfmgr.view;

import static android.app.Activity.RESULT_OK;
import static com.miralor.aslfmgr.Backend.until;
import static com.google.zxing.CaptureActivityTest.feed;
import static com.google.zxing.CaptureActivityTest.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.dao.MgrUtilDao;

import net.miralor.aslfmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ScanFlowsTest {
	MgrUtilDao dao;

	MessageActivity web() throws Exception {
		Backend.start();
		dao = Backend.login();
		return Robolectric.buildActivity(MessageActivity.class).setup().get();
	}

	/** Scans text in the scanner a started, hands the result back to a and returns what web then loaded. */
	static String scanBack(Activity a, String text, MessageActivity web) throws Exception {
		// Answers the newest for-result start made by a; when web is null, nothing is awaited and
		// null is returned.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(r.intent, RESULT_OK, scan(r.intent, text));
		if (web == null) return null;
		// String.valueOf turns a not-yet-set URL into "null", so the wait keeps polling instead of
		// throwing.
		until(() -> String.valueOf(shadowOf(web.webview).getLastLoadedUrl()).endsWith(text));
		return shadowOf(web.webview).getLastLoadedUrl();
	}

	/**
	 * Clicks each popup child whose text equals entry exactly, unlike MessageActivityTest.pick,
	 * which matches contained text and clicks only the first. Every child must be a TextView.
	 */
	static void menu(String entry) {
		ViewGroup v = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < v.getChildCount(); i++) {
			if (((TextView) v.getChildAt(i)).getText().toString().equals(entry)) v.getChildAt(i).performClick();
		}
	}

	@Test
	public void j9ScanFillsTheCode() throws Exception {
		LinkAddActivity a = Robolectric.buildActivity(LinkAddActivity.class).setup().get();
		a.findViewById(R.id.linkadd_btn_scan).performClick();
		scanBack(a, "10001", null);
		assertEquals("10001", ((TextView) a.findViewById(R.id.linkadd_et_linkurl)).getText().toString());
	}

	@Test
	public void j12ToolBarScanLoadsTheAddress() throws Exception {
		MessageActivity m = web();
		m.findViewById(R.id.btn_tab_top_scan).performClick();
		assertEquals("http://127.0.0.1/s12", scanBack(m, "http://127.0.0.1/s12", m));
	}

	@Test
	public void j13OpenScanHandsTheTextToThePage() throws Exception {
		MessageActivity m = web();
		m.new AndroidInterface(m.mAgentWeb, m).openScan();
		// Idling the main looper lets any work that openScan posted run before the request is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(m).peekNextStartedActivityForResult().requestCode);
		scanBack(m, "S\"13", null);
		// The scanned text goes into a JavaScript string literal with its quote escaped: S"13
		// becomes setScanResult("S\"13").
		assertEquals("setScanResult(\"S\\\"13\")", shadowOf(m.webview).getLastEvaluatedJavascript());
	}

	@Test
	public void j17TabBarScanLoadsItsPageAndScannerSwitchesType() throws Exception {
		MessageActivity m = web();
		m.findViewById(R.id.tab_item3).performClick();
		menu("扫验件");
		Intent i = shadowOf(m).peekNextStartedActivityForResult().intent;
		// The scanned code is appended to getYj_url as &code=Y17.
		assertEquals(dao.getYj_url() + "&code=Y17", scanBack(m, "Y17", m));
		// The intent that started the scanner also builds a CaptureActivity. Its own tab bar
		// switches the scan type to 3 without closing, and a fed code comes back as a loadUrl
		// extra built on getQj_url.
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, i).setup().get();
		c.findViewById(R.id.tab_item3).performClick();
		menu("扫取件");
		assertEquals(3, c.scanType);
		assertFalse(c.isFinishing());
		assertEquals(dao.getQj_url() + "&code=Q", feed(c, "Q").getStringExtra("loadUrl"));
	}

	@Test
	public void mainFirstTabScanLoadsIntoScanActivity() throws Exception {
		Backend.start();
		dao = Backend.login();
		MainActivity a = MainActivityTest.launch(MainActivity.class);
		a.getTabWidget().getChildAt(0).performClick();
		// The current child activity, a ScanActivity, loads txxd_url with the scanned code
		// appended.
		assertEquals(dao.txxd_url + "&code=M1", scanBack(a, "M1", (ScanActivity) a.getCurrentActivity()));
	}
}
