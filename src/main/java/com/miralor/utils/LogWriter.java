/*
 * Static logging helper that sends messages to logcat, to Bugly and to a per-tag text file on
 * external storage, with each route switched by a public static flag. All overloads end in
 * log(tag, msg, ex), which stamps the time and appends the exception's stack from error2Str.
 * logError can also show a toast.
 */
package com.miralor.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {

	public static String TAG = "zgthbmgr";
	private static String logFileName = "_log.txt";
	public static boolean debug = true;
	public static boolean useDebugFile = true;
	public static boolean useBugly = true;

	public static void logError(Context context, String info, Exception ex, boolean debugable, boolean toast) {
		// The message is info alone, or info:exception message such as "save failed:timeout";
		// debugable and toast control logging and the toast independently.
		String msg = String.format("%s", info);
		if (ex != null) {
			msg = String.format("%s:%s", info, ex.getMessage());
		}
		if (debugable) {
			log(msg);
		}

		if (toast) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}

	}

	public static String error2Str(Exception ex) {
		if (ex == null) {
			return "";
		}
		String errInfo = "";
		StackTraceElement[] trace = ex.getStackTrace();
		// Writes one line per stack frame with its class, file, line number, method and full frame
		// text.
		for (int i = 0; i < trace.length; i++) {
			errInfo += String.format("%s %s %s %s %s\r\n", trace[i].getClassName(), trace[i].getFileName(),
					trace[i].getLineNumber(), trace[i].getMethodName(), trace[i].toString());
		}
		return errInfo;
	}

	public static void log(String tag, String msg) {
		log(tag, msg, null);
	}

	public static void log(String msg, Exception ex) {
		log(TAG, msg, ex);
	}

	public static void log(String msg) {

		log(TAG, msg, null);
	}

	public static void log(Exception ex) {
		log(TAG, ex);
	}

	public static void log(String msg, Class clazz) {
		log(TAG, clazz, msg);
	}

	public static void log(String tag, String msg, Exception ex) {
		// With debug false, nothing goes to logcat, Bugly or the file.
		if (!debug) {
			return;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss]: ");
		Date currentTime = new Date();
		String strTime = sdf.format(currentTime);
		msg = strTime + msg;
		Log.i(tag, msg);
		Log.i(tag, error2Str(ex));

		if (useBugly) {
			if (ex != null) {
				CrashReport.postCatchedException(ex);
			}
			// Bugly always gets the class-wide TAG, not the tag passed in.
			BuglyLog.i(TAG, msg);
		}

		if (useDebugFile) {
			BufferedWriter out = null;
			try {
				// For tag "zgthbmgr" the file is zgthbmgr_log.txt in the external storage root,
				// opened in append mode so earlier entries are kept.
				String logfilePath = Environment.getExternalStorageDirectory() + File.separator + tag + logFileName;
				out = new BufferedWriter(new FileWriter(logfilePath, true));
				out.write(msg + "\n");
				out.write(error2Str(ex) + "\n");
			} catch (Exception e) {
				// Write failures are only reported to logcat and do not reach the caller; errors
				// on close are dropped.
				Log.e(tag, "log error:" + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception ex2) {

					}
				}
			}
		}
	}

	public static void log(String tag, Class clazz, String msg) {
		log(tag, clazz.getSimpleName() + " " + msg, null);
	}

}
