package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteHeepayServiceProxy implements IRemoteHeepayService {
	private IBinder remote;

	RemoteHeepayServiceProxy(IBinder paramIBinder) {
		this.remote = paramIBinder;
	}

	public final IBinder asBinder() {
		return this.remote;
	}

	public final String goToPay(Bundle paramBundle) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			if (paramBundle != null) {
				data.writeInt(1);
				paramBundle.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(Stub.TRANSACTION_goToPay, data, reply, 0);
			reply.readException();
			return reply.readString();
		} finally {
			reply.recycle();
			data.recycle();
		}

	}

	public final void registerCallback(IRemoteServiceCallback paramIRemoteServiceCallback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			IBinder localIBinder = null;
			if (paramIRemoteServiceCallback != null)
				localIBinder = paramIRemoteServiceCallback.asBinder();
			data.writeStrongBinder(localIBinder);
			this.remote.transact(Stub.TRANSACTION_registerCallback, data, reply, 0);
			reply.readException();
			return;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	public final void unregisterCallback(IRemoteServiceCallback paramIRemoteServiceCallback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			IBinder localIBinder = null;
			if (paramIRemoteServiceCallback != null)
				localIBinder = paramIRemoteServiceCallback.asBinder();
			data.writeStrongBinder(localIBinder);
			this.remote.transact(Stub.TRANSACTION_unregisterCallback, data, reply, 0);
			reply.readException();
			return;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
