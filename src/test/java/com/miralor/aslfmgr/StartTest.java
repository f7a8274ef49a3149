/*
 * Checks that the app starts under MyApplication with the expected log tag and that the login form
 * first shows its unverified-code label. It then logs into the trial account and builds every
 * activity the manifest declares, expecting each to have a content view.
 */
package com.miralor.aslfmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.miralor.aslfmgr.view.LoginActivity;
import com.miralor.utils.LogWriter;

import net.miralor.aslfmgr.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherOpensLoginFormAfterApplication() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
		assertEquals("aslfmgr", LogWriter.TAG);
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TextView code = activity.findViewById(R.id.login_tv_code);
		assertEquals("未验证(单击设置进行验证)", code.getText().toString());
	}

	@Test
	public void everyDeclaredActivityOpens() throws Exception {
		Backend.start();
		Backend.login();
		Context app = RuntimeEnvironment.getApplication();
		ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities;
		// The count pins the manifest, so adding or removing an activity means changing this
		// number.
		assertEquals(18, activities.length);
		for (ActivityInfo info : activities) {
			// Each activity is built with a bare intent and no extras, so each one must open that
			// way once a login exists.
			Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class)).setup().get();
			assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
		}
	}
}
