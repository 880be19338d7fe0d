/*
 * Client side of IRemoteHeepayService for a binder in another process. Each method writes the
 * interface token and its arguments into a pooled Parcel, calls transact with the matching Stub
 * code and rethrows any exception the service wrote via readException. Both parcels are recycled
 * in finally, even when transact throws.
 */
package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteHeepayServiceProxy implements IRemoteHeepayService {
	private IBinder remote;

	RemoteHeepayServiceProxy(IBinder binder) {
		this.remote = binder;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	public final String goToPay(Bundle bundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			// The same layout IRemoteServiceCallback.Stub reads: int 1 followed by the bundle, or
			// int 0 for null.
			if (bundle != null) {
				data.writeInt(1);
				bundle.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(Stub.TRANSACTION_goToPay, data, reply, 0);
			reply.readException();
			// The service's string result follows the exception header in the reply.
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	public final void registerCallback(IRemoteServiceCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			IBinder binder = null;
			if (callback != null)
				binder = callback.asBinder();
			// A null callback is written as a null binder rather than failing here.
			data.writeStrongBinder(binder);
			this.remote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
			reply.readException();
			return;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public final void unregisterCallback(IRemoteServiceCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			IBinder binder = null;
			if (callback != null)
				binder = callback.asBinder();
			data.writeStrongBinder(binder);
			this.remote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
			reply.readException();
			return;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
