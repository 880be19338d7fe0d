/*
 * Client-side Binder proxy: startActivity flattens the bundle into a Parcel, sends it as
 * transaction 1 to the remote binder and waits for the reply.
 */
package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteServiceCallbackProxy implements IRemoteServiceCallback {
	private IBinder remote;

	RemoteServiceCallbackProxy(IBinder binder) {
		this.remote = binder;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	public final void startActivity(Bundle bundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteServiceCallback");
			// A leading 1 or 0 tells the receiving side whether a bundle follows, so a null bundle
			// can be sent too.
			if (bundle != null) {
				data.writeInt(1);
				bundle.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(1, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply.
			reply.readException();
			return;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
