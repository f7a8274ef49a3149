/*
 * Checks LogWriter. A message goes both to logcat under the tag aslfmgr and to aslfmgr_log.txt on
 * external storage, in call order. Turning off the static debug flag suppresses logging. error2Str
 * gives one CRLF-separated line per stack frame, and an empty string for null.
 */
package com.miralor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogWriterTest {
	@After
	public void on() {
		// debug is static, so without this reset the test that clears it would silence logging for
		// the tests after it.
		LogWriter.debug = true;
	}

	@Test
	public void logGoesToLogcatAndAppendsToTagFile() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "aslfmgr_log.txt");
		// Deleting the file first means its contents come from this test only.
		file.delete();
		LogWriter.log("first");
		LogWriter.log("second", new Exception("boom"));
		assertTrue(ShadowLog.getLogsForTag("aslfmgr").stream().anyMatch(l -> l.msg.endsWith("second")));
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		assertTrue(text.contains("first") && text.indexOf("second") > text.indexOf("first"));
		assertTrue(text.contains("LogWriterTest"));
	}

	@Test
	public void debugOffWritesNothing() {
		LogWriter.debug = false;
		LogWriter.log("aslfmgr", "hidden");
		assertFalse(ShadowLog.getLogsForTag("aslfmgr").stream().anyMatch(l -> l.msg.endsWith("hidden")));
	}

	@Test
	public void errorTextHasOneLinePerFrame() {
		Exception ex = new Exception();
		assertEquals(ex.getStackTrace().length, LogWriter.error2Str(ex).split("\r\n").length);
		assertEquals("", LogWriter.error2Str(null));
	}
}
