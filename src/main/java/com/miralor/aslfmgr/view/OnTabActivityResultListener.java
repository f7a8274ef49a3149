/*
 * Callback that mirrors onActivityResult: request code, result code and returned intent.
 */
package com.miralor.aslfmgr.view;

import android.content.Intent;

public interface OnTabActivityResultListener {
	public void onTabActivityResult(int requestCode, int resultCode, Intent data);
}
