/*
 * Starts the back-office server and stores its base URL under the "server" key of the "setting"
 * preferences. It then resolves whatever activity the manifest names as the launcher and builds
 * it. The visible text of the launched screen is printed by walking its decor view tree, and the
 * decor view is drawn into a bitmap saved as a PNG under target. The server is stopped at the end
 * only if every earlier step succeeds.
 */
package com.miralor.aslfmgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.backoffice.BackOfficeServer;

/** The host's part of a start: server stand-in, server setting, launcher screen, its texts and a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		BackOfficeServer server = BackOfficeServer.start();
		Context app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the URL is in place before the activity below is
		// created.
		app.getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("server", server.getBaseUrl()).commit();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launcher class is looked up by name, so the test follows the manifest rather than
		// one fixed screen; asSubclass throws at once if that class is not an Activity.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
		System.out.println("Server stand-in: " + server.getBaseUrl() + ", screen: " + cls.getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root);
		// setup() has already laid out the window, so the decor view has a real width and height,
		// and native graphics mode makes draw() paint actual pixels into the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
		server.stop();
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// An empty text falls back to the hint; String.valueOf turns a null hint into the
			// string "null", which the next check drops.
			String text = tv.getText().length() > 0 ? tv.getText().toString() : String.valueOf(tv.getHint());
			if (!"null".equals(text)) {
				System.out.println("  [" + view.getClass().getSimpleName() + "] " + text);
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
