/*
 * Exercises the plain data records: PayInfo's string round trip and its rejection of incomplete
 * input, and ImageInfo copying a bitmap onto a button and only then encoding it. It also covers
 * the three MMCInfo kinds decided by company and parent ids, and the JSON keys UserInfo produces
 * for login.
 */
package com.miralor.aslfmgr.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.ImageButton;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Test
	public void payInfoRoundTripsAndRejectsMissingFields() {
		PayInfo info = PayInfo.parseString(new PayInfo("u", "p", "9.5").toString());
		assertEquals("u", info.getUsername());
		assertEquals("p", info.getPayPasswd());
		assertEquals("9.5", info.getPayMoney());
		// Two fields, a trailing separator before an empty third field, and null all parse to
		// null, so all three fields must be present and non-empty.
		assertNull(PayInfo.parseString("u^$^p"));
		assertNull(PayInfo.parseString("u^$^p^$^"));
		assertNull(PayInfo.parseString(null));
	}

	@Test
	public void imageCopyBecomesImageAndEncodesOnlyThen() {
		ImageInfo src = new ImageInfo();
		src.setImageName("a.jpg");
		src.setBitmap(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888));
		// Holding a bitmap is not enough to get an encoding; the string stays empty until a copy
		// sets STATUS_IMAGE, as the slot below shows.
		assertEquals("", src.getImageStr());

		ImageInfo slot = new ImageInfo();
		ImageButton button = new ImageButton(RuntimeEnvironment.getApplication());
		slot.setBtnImg(button);
		slot.copy(src);
		assertEquals(ImageInfo.STATUS_IMAGE, slot.getStatus());
		assertSame(src.getBitmap(), ((BitmapDrawable) button.getDrawable()).getBitmap());
		String str = slot.getImageStr();
		assertTrue(str.startsWith("a.jpg|"));
		// The prefix "a.jpg|" is six characters long, so substring(6) leaves just the Base64 PNG,
		// whose decoded width matches the 4-pixel source.
		byte[] png = Base64.decode(str.substring(6), Base64.DEFAULT);
		assertEquals(4, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
	}

	@Test
	public void mmcKindsFollowCompanyAndParent() {
		MMCInfo info = new MMCInfo();
		assertTrue(info.isIndustry());
		info.setParentId(3);
		// With only a parent id set the record is a default class; adding a company id makes it
		// user-defined and clears the other two kinds.
		assertTrue(info.isDefaultClass());
		assertFalse(info.isUserDefineClass());
		info.setCompanyId(7);
		assertTrue(info.isUserDefineClass());
		assertFalse(info.isDefaultClass() || info.isIndustry());
	}

	@Test
	public void userJsonCarriesServerKeysOnly() throws Exception {
		UserInfo ui = new UserInfo();
		ui.setUsername("demo");
		ui.setPasswd("123456");
		JSONObject json = new JSONObject(ui.toJson());
		assertEquals("", json.getString("tenancyName"));
		assertEquals("demo", json.getString("usernameOrEmailAddress"));
		assertEquals("123456", json.getString("password"));
		// Exactly three keys: the username and password under the server's names plus an empty
		// tenancyName, and nothing else.
		assertEquals(3, json.length());
	}
}
