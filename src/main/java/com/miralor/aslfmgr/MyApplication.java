/*
 * Sets up process-wide state when the app starts: it sets the shared log tag and turns on crash
 * reporting. It also offers initPrint, which starts the printer service on demand. onCreate does
 * not call initPrint, so other code has to call it.
 */
package com.miralor.aslfmgr;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.miralor.aslfmgr.printer.WorkService;
import com.miralor.aslfmgr.view.MessageActivity;
import com.miralor.utils.LogWriter;
import com.miralor.utils.Utils;
import com.tencent.bugly.crashreport.CrashReport;

public class MyApplication extends Application {
	public final String TAG = "aslfmgr";
	
	@Override
	public void onCreate() {
		super.onCreate();
		// LogWriter.TAG is static, so it is set here first so that later log lines use this app's
		// tag.
		LogWriter.TAG = TAG;
		
		CrashReport.initCrashReport(getApplicationContext());
		initImageLoader(getApplicationContext());
	}
	
	public static void initImageLoader(Context ctx){
	}
	
	//使用打印机且打印服务未运行时启动打印服务
	public void initPrint(){
		try{
			if( !MessageActivity.usePrinter ) return;
			
			// The service is looked up by this class-name string, so the string must match
			// WorkService's full name if that class is moved or renamed.
			if( !Utils.isServiceRunning(this, "com.miralor.aslfmgr.printer.WorkService") ){
				Intent intent = new Intent(this, WorkService.class);
		        startService(intent);
			}
		}catch(Exception ex){
			// Any failure is shown as a short toast and goes no further.
			Toast.makeText(this, "初始化打印机错误:"+ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
}
