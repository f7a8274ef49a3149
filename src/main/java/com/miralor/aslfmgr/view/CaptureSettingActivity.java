package com.miralor.aslfmgr.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.CaptureActivity;

/**
 * The scanner without scan types: it returns the decoded text itself as scanId and loadUrl.
 */
public class CaptureSettingActivity extends CaptureActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabBar.setVisibility(View.GONE);
	}

	@Override
	protected void onScanResult(String text) {
		finishWith(new Intent().putExtra("scanId", text).putExtra("loadUrl", text));
	}
}
