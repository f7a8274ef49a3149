/*
 * Shows the exit layout, whose exit button finishes the parent activity and so closes the host
 * screen along with this one. showQuitAlert builds a confirmation dialog on the parent that does
 * the same finish on its positive button, while its negative button only dismisses.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import net.miralor.aslfmgr.R;

public class ExitActivity extends Activity{
	MyImageButton btnExit;
	MyImageButton btnSetting;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initialize
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit);
		init();
	}
	
	private void init(){
		btnExit = (MyImageButton) findViewById(R.id.more_btn_exit);
		btnExit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// getParent() returns the activity this one is embedded in, and that activity is
				// the one finished here.
				getParent().finish();
			}
		});
		
	}
	
	private void showQuitAlert(){
		// The dialog is built on the parent activity, which is the same one its positive button
		// finishes.
		new AlertDialog.Builder(getParent()).setTitle("退出")
		.setIcon(R.drawable.ic_launcher)
		.setMessage("是否确认退出？")
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {// 设置取消按钮
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定按钮
			public void onClick(DialogInterface dialog, int whichButton) {
				getParent().finish();
			}
		}).create().show();
	}
}
