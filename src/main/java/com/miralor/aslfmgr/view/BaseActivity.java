/*
 * Gives activities one shared loading dialog. The no-argument showDialog() and dismissDialog()
 * pass DIALOG_LOAD to the framework's managed-dialog calls, and onCreateDialog builds that
 * cancelable, indeterminate progress dialog when it is first requested.
 */
package com.miralor.aslfmgr.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class BaseActivity extends Activity {
	public static final int DIALOG_LOAD = 1;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		if(id==DIALOG_LOAD){
			ProgressDialog progress = ProgressDialog.show(BaseActivity.this, "处理中..", "处理中，请稍后....", 
		    		true, true);
			// The listener body is empty, so a cancel only closes the dialog and stops nothing
			// else.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
				}
			});
			return progress;
	    }
	    return super.onCreateDialog(id);
	}
	
	public void showDialog(){
		this.showDialog(DIALOG_LOAD);
	}
	
	public void dismissDialog(){
		this.dismissDialog(DIALOG_LOAD);
	}
	
}
