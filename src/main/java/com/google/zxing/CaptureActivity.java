/*
 * Shows the camera preview and decodes each preview frame as a QR code with zxing; the first
 * decoded text becomes a RESULT_OK result and the activity finishes. onCreate limits the reader to
 * QR codes and registers for surface callbacks. onResume opens the camera and starts the preview,
 * and onPause releases it. Either the camera or the surface may exist first, so both onResume and
 * surfaceCreated set the preview display. onScanResult shapes the result and is the method
 * subclasses replace.
 */
package com.google.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.common.HybridBinarizer;
import com.miralor.aslfmgr.dao.MgrUtilDao;
import com.miralor.aslfmgr.view.MyTabBar;
import com.miralor.utils.LogWriter;
import com.miralor.utils.Utils;

import java.util.Collections;
import java.util.Map;

import net.miralor.aslfmgr.R;

/**
 * Scanner screen: decodes the camera's preview frames with zxing and returns the page of the
 * current scan type with the decoded text as loadUrl.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/** 0 扫产品, 1 扫礼服, 2 扫验件, 3 扫取件; the tab bar changes it while scanning. */
	public int scanType = 0;
	public Camera camera = null;
	protected MyTabBar tabBar;
	private SurfaceHolder holder;
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		Utils.initPermission(this, Manifest.permission.CAMERA);
		// Limiting the possible formats to QR_CODE means the reader tries only its QR reader on
		// every frame.
		Map<DecodeHintType, Object> hints = Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
				(Object) Collections.singletonList(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
		tabBar = (MyTabBar) findViewById(R.id.tab_bar);
		tabBar.type = MyTabBar.TYPE_SCAN;
		// Without extras, scanType stays 0 and setCurrentTab is not called.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			scanType = extras.getInt("scanType");
			tabBar.setCurrentTab(extras.getInt("index"), extras.getInt("position"));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			LogWriter.log("camera open error", e);
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Clearing the callback first stops further onPreviewFrame calls for this camera
			// before it is released.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		try {
			if (camera != null) {
				camera.setPreviewDisplay(holder);
			}
		} catch (Exception e) {
			LogWriter.log("camera preview error", e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// The crop is the whole frame. Only the first width*height bytes are read as luminance
		// (for 640x480, 307200 bytes), and the chroma bytes after them are ignored.
		Camera.Size size = cam.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			// decodeWithState reuses the hints set in onCreate. A ReaderException means this frame
			// held no readable code.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			onScanResult(result.getText());
		} catch (ReaderException e) {
			// no code in this frame: keep scanning
		} finally {
			// Resetting after every frame, decoded or not, starts each frame without state from
			// the one before.
			reader.reset();
		}
	}

	/** The page of the scan type's own tab, with the decoded text as its code parameter. */
	protected void onScanResult(String text) {
		MgrUtilDao dao = MgrUtilDao.getInstance(this);
		// The order matches scanType 0 to 3, so scanType must stay in that range to index this
		// array.
		String[] pages = {dao.txxd_url, dao.getLf_url(), dao.getYj_url(), dao.getQj_url()};
		String page = pages[scanType];
		// Example: a page of p?x=1 and text "a&b c" give p?x=1&code=a%26b%20c. A page without '?'
		// gets ?code= instead.
		String loadUrl = page + (page.contains("?") ? "&" : "?") + "code=" + Uri.encode(text);
		finishWith(new Intent().putExtra("loadUrl", loadUrl));
	}

	/**
	 * Shared exit for this scanner and its subclasses: it sets RESULT_OK with the given extras and
	 * closes the screen.
	 */
	protected void finishWith(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}
}
