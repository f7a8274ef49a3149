package com.miralor.aslfmgr.view;

import android.os.Bundle;

public class ScanActivity extends MessageActivity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same as MessageActivity, except that the title is enabled after the base setup.
		setTitleEnable(true);
	}

}
