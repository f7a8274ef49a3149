// Stand-in for the POS terminal's device SDK (Lakala cloud-POS AIDL): a device service whose printer records what it prints.
package com.lkl.cloudpos.aidl;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.lkl.cloudpos.aidl.printer.AidlPrinter;
import com.lkl.cloudpos.aidl.printer.AidlPrinterListener;
import com.lkl.cloudpos.aidl.printer.PrintItemObj;

import java.util.ArrayList;
import java.util.List;

public class DeviceServiceStandIn extends Service {
	// Binder to hand to bindService, e.g. via setComponentNameAndServiceForBindServiceForIntent.
	public static class Device extends AidlDeviceService.Stub {
		public final Printer printer = new Printer();

		@Override
		public IBinder getPrinter() {
			return printer;
		}
	}

	public static class Printer extends AidlPrinter.Stub {
		public final List<PrintItemObj> items = new ArrayList<PrintItemObj>();
		public final List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		public int state = 0;

		@Override
		public int getPrinterState() {
			return state;
		}

		@Override
		public void printText(List<PrintItemObj> list, AidlPrinterListener listener) throws RemoteException {
			items.addAll(list);
			listener.onPrintFinish();
		}

		@Override
		public void printBmp(int offset, int width, int height, Bitmap bitmap, AidlPrinterListener listener) throws RemoteException {
			// Offset, width and height are ignored and finish is reported at once, never onError,
			// though a real printer lays out the image and can fail.
			bitmaps.add(bitmap);
			listener.onPrintFinish();
		}
	}

	private final Device device = new Device();

	@Override
	public IBinder onBind(Intent intent) {
		return device;
	}
}
