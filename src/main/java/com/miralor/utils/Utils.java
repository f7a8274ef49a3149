/*
 * Static helpers with no shared state: a running-service check by class name, a dotted version
 * comparison, a runtime permission request, PNG conversion between bitmaps and bytes, and tag
 * stripping for one HTML line.
 */
package com.miralor.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;

/**
 * Small helpers shared by the screens: services, versions, permissions, bitmaps and HTML text.
 */
public class Utils {

	public static boolean isServiceRunning(Context context, String className) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// Compares the full class name of each running service.
			if (info.service.getClassName().equals(className)) {
				return true;
			}
		}
		return false;
	}

	/** True when the server's dotted version is newer than the manifest's versionName. */
	public static boolean hasNewVersion(Context context, String version) {
		if (TextUtils.isEmpty(version)) {
			return false;
		}
		try {
			String current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			String[] a = version.trim().split("\\.");
			String[] b = current.trim().split("\\.");
			// Parts are compared as numbers, and a missing part counts as 0. For example, 1.10 is
			// newer than 1.9, while 1.2 against 1.2.0 is equal and gives false.
			for (int i = 0; i < Math.max(a.length, b.length); i++) {
				int x = i < a.length ? Integer.parseInt(a[i]) : 0;
				int y = i < b.length ? Integer.parseInt(b[i]) : 0;
				if (x != y) {
					return x > y;
				}
			}
		} catch (Exception e) {
			// A non-numeric part such as 2b throws NumberFormatException, which is logged and
			// answered with false.
			LogWriter.log("hasNewVersion", e);
		}
		return false;
	}

	public static void initPermission(Activity activity, String permission) {
		if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// The request is asynchronous with request code 0; the method returns before the user
			// answers.
			activity.requestPermissions(new String[]{permission}, 0);
		}
	}

	public static byte[] bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value 100 and keeps alpha.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public static Bitmap bytes2Bimap(byte[] b) {
		// Null or empty input gives null without decoding.
		if (b == null || b.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** Drops the tags and entities of one HTML line, leaving its trimmed text. */
	public static String delHtmlTag(String html) {
		// For example, "<b>a</b>&nbsp;b " becomes "a b".
		return html.replaceAll("<[^>]*>", "").replace("&nbsp;", " ").trim();
	}
}
