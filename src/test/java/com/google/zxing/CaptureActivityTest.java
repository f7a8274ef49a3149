/*
 * Drives the scanner under Robolectric by handing a synthetic preview frame to the shadow camera's
 * callback and reading the activity's result intent. feed builds the frame, and scan starts
 * whichever CaptureActivity class an intent names and checks for RESULT_OK. The tests check that
 * each scan type returns its page with the encoded code, and that a frame without a code leaves
 * the scanner running until a later frame decodes.
 */
package com.google.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miralor.aslfmgr.Backend;
import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.view.CaptureSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {
	/** Shows the scanner a 640x480 NV21 preview frame with text as QR code (null: no code); returns its result. */
	public static Intent feed(CaptureActivity a, String text) throws Exception {
		// An NV21 frame takes 1.5 bytes per pixel: 307200 luminance bytes followed by 153600
		// chroma bytes.
		byte[] f = new byte[640 * 480 * 3 / 2];
		BitMatrix m = text == null ? new BitMatrix(640, 480) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 640, 480);
		for (int i = 0; i < f.length; i++) {
			// Index i maps to x = i % 640 and y = i / 640. Set modules become black 0 and the rest
			// white 255, while chroma bytes are a neutral 128.
			f[i] = (byte) (i >= 640 * 480 ? 128 : m.get(i % 640, i / 640) ? 0 : 255);
		}
		shadowOf(a.camera).invokePreviewCallback(f);
		return shadowOf(a).getResultIntent();
	}

	/** Runs the scanner the intent starts, shows it text and returns its RESULT_OK data. */
	public static Intent scan(Intent intent, String text) throws Exception {
		// The class comes from the intent's component, so an intent naming CaptureSettingActivity
		// runs that subclass.
		Class<? extends CaptureActivity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(CaptureActivity.class);
		CaptureActivity a = Robolectric.buildActivity(c, intent).setup().get();
		Intent data = feed(a, text);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		return data;
	}

	@Test
	public void scanTypePicksItsPageWithTheCode() throws Exception {
		Backend.start();
		MgrUtilDao dao = Backend.login();
		String[] pages = {dao.txxd_url, dao.getLf_url(), dao.getYj_url(), dao.getQj_url()};
		for (int t = 0; t < 4; t++) {
			Intent i = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("scanType", t);
			// "a&b c" encodes to a%26b%20c. The expected '&' separator means each of these pages
			// already has a query.
			assertEquals(pages[t] + "&code=a%26b%20c", scan(i, "a&b c").getStringExtra("loadUrl"));
		}
	}

	@Test
	public void frameWithoutCodeKeepsScanning() throws Exception {
		CaptureActivity a = Robolectric.buildActivity(CaptureSettingActivity.class).setup().get();
		// The empty frame must not finish the activity, so the next frame carrying x1 can still
		// return it as scanId.
		feed(a, null);
		assertFalse(a.isFinishing());
		assertEquals("x1", feed(a, "x1").getStringExtra("scanId"));
	}
}
