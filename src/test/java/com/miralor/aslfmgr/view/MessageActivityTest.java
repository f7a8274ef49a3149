/*
 * Drives MessageActivity under Robolectric against the test backend: tab-bar menus that load pages
 * or start the scanner, back steps through web history, the progress bar and quit dialog, the
 * page's JavaScript bridge, and a page download served by a local HTTP server. setUp logs in
 * before every test and builds a resumed activity, so the dao's URLs are the ones the page must
 * load. The static helpers read the latest popup, dialog and started activity from Robolectric
 * shadows. The Told shadow records download callbacks into a static list, which the download test
 * clears first.
 */
package com.miralor.aslfmgr.view;

import static com.miralor.aslfmgr.Backend.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.download.library.*;
import com.google.zxing.CaptureActivity;
import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;

import net.miralor.aslfmgr.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Listing com.download.library as instrumented lets Robolectric apply the Told shadow to a library
 * class outside the Android framework.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.download.library", shadows = MessageActivityTest.Told.class)
public class MessageActivityTest {
	/** Records what the page's download listener passes on. */
	@Implements(DownloadListenerAdapter.class)
	public static class Told {
		/**
		 * Static and shared by every test in the class, so a test must clear it before it starts a
		 * download.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected void onStart(String url, String ua, String cd, String mime, long length, Extra e) {
			calls.add("start " + mime + " " + length);
		}

		@Implementation
		protected void onProgress(String url, long done, long length, long used) {
			calls.add("progress " + done);
		}

		@Implementation
		protected boolean onResult(Throwable t, Uri path, String url, Extra e) {
			calls.add("result " + t + " " + path);
			// Returning false leaves the request's own handling of a finished download in place;
			// in ResourceRequest that is the ACTION_VIEW open that the download test expects.
			return false;
		}
	}

	MgrUtilDao dao;
	MessageActivity a;
	WebView w;

	static MgrUtilDao login() throws Exception {
		Backend.start();
		// Grants the Bluetooth and location permissions to the shadow application, so permission
		// checks made by the activities under test succeed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
		return Backend.login();
	}

	@Before
	public void setUp() throws Exception {
		dao = login();
		a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		w = a.webview;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * findViewsWithText matches views whose text contains entry, ignoring case, and only the first
	 * match is clicked; with no match, get(0) throws.
	 */
	static void pick(String entry) {
		ArrayList<View> found = new ArrayList<>();
		popup().getContentView().findViewsWithText(found, entry, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	String loaded() {
		return shadowOf(w).getLastLoadedUrl();
	}

	String title() {
		return ((TextView) a.toolBar.findViewById(R.id.tv_tab_top_left)).getText().toString();
	}

	/**
	 * Loads url through the activity and waits for the shadow WebView to report it. It then pushes
	 * the url onto the shadow's back history, so later back steps have pages to return to.
	 */
	void load(String url) throws Exception {
		a.init(url);
		until(() -> url.equals(loaded()));
		assertEquals(url, loaded());
		shadowOf(w).pushEntryToHistory(url);
	}

	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Idling the main looper runs whatever the button's handler posted before the caller checks
	 * the result.
	 */
	static void clickDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tabBarEntriesLoadTheirPagesOrOpenTheScanner() throws Exception {
		assertEquals(dao.targetUrl, loaded());
		assertEquals("爱尚礼服", title());
		assertEquals(View.GONE, a.findViewById(R.id.tv_title).getVisibility());
		int[] tabs = {R.id.tab_item1, R.id.tab_item2, R.id.tab_item3, R.id.tab_item4, R.id.tab_item5};
		// Each row holds a tab index, a menu entry text and the expected outcome: a String is the
		// URL that must load, and an Integer is the scanType the scanner must receive. For
		// example, with {2, "扫验件", 2} the third tab is clicked and the entry is picked; the title
		// becomes the entry text and CaptureActivity starts with scanType 2.
		Object[][] entries = {{0, "收款打印", dao.sklb_url}, {0, "预约打印", dao.ddlb_url}, {0, "零散打印", dao.lslb_url},
				{1, "扫产品", 0}, {1, "套系下单", dao.txxd_url}, {2, "扫验件", 2}, {2, "扫取件", 3},
				{2, "验件计划", dao.getYj_url()}, {2, "取件计划", dao.getQj_url()}, {3, "扫礼服", 1}, {3, "礼服记录", dao.getLf_url()}};
		for (Object[] e : entries) {
			a.findViewById(tabs[(Integer) e[0]]).performClick();
			pick((String) e[1]);
			assertFalse(popup().isShowing());
			assertEquals(e[1], title());
			if (e[2] instanceof String) {
				until(() -> e[2].equals(loaded()));
				assertEquals(e[2], loaded());
			} else {
				IntentForResult scan = shadowOf(a).getNextStartedActivityForResult();
				assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
				assertEquals(e[2], scan.intent.getIntExtra("scanType", -1));
				assertEquals(MessageActivity.REQUEST_URL_SCAN, scan.requestCode);
			}
		}
		a.findViewById(R.id.tab_item5).performClick();
		until(() -> dao.getMore_url().equals(loaded()));
		assertEquals(dao.getMore_url(), loaded());
		assertEquals("爱尚礼服", title());
		// An index one past the last tab name leaves the title unchanged.
		a.tabBar.setCurrentTab(MyTabBar.tabNameList.length, 0);
		assertEquals("爱尚礼服", title());
	}

	@Test
	public void toolBarBackKeyProgressAndQuitDialog() throws Exception {
		shadowOf(w).performSuccessfulPageLoadClientCallbacks();
		load(dao.getYj_url());
		load(dao.getQj_url());
		load(dao.getLf_url());
		View bar = a.findViewById(R.id.myProgressBar);
		assertEquals(View.GONE, bar.getVisibility());
		// The bar stays hidden until the chrome client reports progress, then shows that value.
		shadowOf(w).getWebChromeClient().onProgressChanged(w, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, ((ProgressBar) bar).getProgress());
		a.findViewById(R.id.btn_tab_top_back).performClick();
		assertEquals(dao.getQj_url(), w.getUrl());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(dao.getYj_url(), w.getUrl());
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// Three back actions from the third page give two goBack calls, and the last key press is
		// still consumed without finishing the activity.
		assertEquals(2, shadowOf(w).getGoBackInvocations());
		assertFalse(a.isFinishing());

		// The neutral button of the quit dialog finishes the activity without starting anything;
		// the positive button opens LoginActivity.
		a.findViewById(R.id.btn_tab_top_right).performClick();
		pick("退出");
		clickDialog(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
		a.findViewById(R.id.btn_tab_top_right).performClick();
		pick("退出");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), started(a));
	}

	@Test
	public void pageBridgeKeepsTextAndSendsBackToLogin() throws Exception {
		MessageActivity.AndroidInterface js = (MessageActivity.AndroidInterface) shadowOf(w).getJavascriptInterface("java_obj");
		js.showDescription("<p>套系说明</p>");
		assertEquals("<p>套系说明</p>", a.htmlStr);
		// WebView calls into a bridge object off the main thread, so logintimeout runs on its own
		// thread and the test then waits for the dialog.
		Thread page = new Thread(js::logintimeout);
		page.start();
		page.join();
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertFalse(a.isFinishing());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class.getName(), started(a));
		assertTrue(a.isFinishing());

		// A second activity checks relogin, which finishes and returns to login without any dialog
		// being clicked.
		MessageActivity b = Robolectric.buildActivity(MessageActivity.class).setup().get();
		page = new Thread(((MessageActivity.AndroidInterface) shadowOf(b.webview).getJavascriptInterface("java_obj"))::relogin);
		page.start();
		page.join();
		until(b::isFinishing);
		assertEquals(LoginActivity.class.getName(), started(b));
	}

	@Test
	public void pageDownloadIsSavedAndReported() throws Exception {
		byte[] body = new byte[50000];
		// A fixed seed gives the same 50000 bytes on each run for the byte-for-byte comparison.
		new Random(7).nextBytes(body);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", ex -> {
			ex.getResponseHeaders().add("Content-Type", "application/pdf");
			ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"price.pdf\"");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/get?id=3";
		Told.calls.clear();
		shadowOf(w).getDownloadListener().onDownloadStart(url, "page", null, "application/pdf", body.length);
		until(() -> Told.calls.stream().anyMatch(c -> c.startsWith("result")));
		server.stop(0);
		List<String> calls = Told.calls;
		// The stub request posts start, each progress and the result through one main-looper
		// handler. So start comes first, and the last progress, which carries the full length,
		// comes just before the result.
		assertEquals("start application/pdf " + body.length, calls.get(0));
		assertEquals("progress " + body.length, calls.get(calls.size() - 2));
		// The ACTION_VIEW intent is the auto-open of the finished file. Its data URI is the same
		// path that the result reported, and the file name comes from Content-Disposition.
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("result null " + open.getData(), calls.get(calls.size() - 1));
		File saved = new File(open.getData().getPath());
		assertEquals("price.pdf", saved.getName());
		assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
	}
}
