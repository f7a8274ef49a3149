// Stand-in for the POS terminal's device SDK (Lakala cloud-POS AIDL): the print result callback.
package com.lkl.cloudpos.aidl.printer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlPrinterListener extends IInterface {
	void onError(int errorCode) throws RemoteException;

	void onPrintFinish() throws RemoteException;

	abstract static class Stub extends Binder implements AidlPrinterListener {
		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
