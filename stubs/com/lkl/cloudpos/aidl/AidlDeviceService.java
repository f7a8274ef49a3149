// Stand-in for the POS terminal's device SDK (Lakala cloud-POS AIDL): the device service interface.
package com.lkl.cloudpos.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface AidlDeviceService extends IInterface {
	IBinder getPrinter() throws RemoteException;

	abstract static class Stub extends Binder implements AidlDeviceService {
		private static final String DESCRIPTOR = "com.lkl.cloudpos.aidl.AidlDeviceService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static AidlDeviceService asInterface(IBinder obj) {
			// Remote binders give null here; an AIDL Stub wraps them in a proxy.
			return obj == null ? null : (AidlDeviceService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
