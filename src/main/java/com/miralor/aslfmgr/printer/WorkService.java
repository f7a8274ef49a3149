/*
 * Starts the shared print worker thread when the service is created and stops it on destroy. Other
 * code reaches the thread through the static workThread, which is null before onCreate and after
 * exitPrint.
 */
package com.miralor.aslfmgr.printer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 打印服务：创建并持有蓝牙打印工作线程
 */
public class WorkService extends Service {
	public static WorkThread workThread = null;

	@Override
	public void onCreate() {
		super.onCreate();
		workThread = new WorkThread();
		workThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		exitPrint();
		super.onDestroy();
	}

	// 断开打印机并结束工作线程（已排队的命令先执行完）
	public static void exitPrint() {
		if (workThread != null) {
			// disconnect is posted before quitSafely, so the close runs after the commands already
			// queued and before the looper ends.
			workThread.disconnect();
			workThread.quitSafely();
			workThread = null;
		}
	}
}
