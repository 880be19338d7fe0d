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
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			if (paramBundle != null) {
				localParcel1.writeInt(1);
				paramBundle.writeToParcel(localParcel1, 0);
			} else {
				localParcel1.writeInt(0);
			}
			this.remote.transact(Stub.TRANSACTION_goToPay, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return localParcel2.readString();
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}

	}

	public final void registerCallback(IRemoteServiceCallback paramIRemoteServiceCallback)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			IBinder localIBinder = null;
			if (paramIRemoteServiceCallback != null)
				localIBinder = paramIRemoteServiceCallback.asBinder();
			localParcel1.writeStrongBinder(localIBinder);
			this.remote.transact(Stub.TRANSACTION_registerCallback, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}

	public final void unregisterCallback(IRemoteServiceCallback paramIRemoteServiceCallback)
			throws RemoteException {
		Parcel localParcel1 = Parcel.obtain();
		Parcel localParcel2 = Parcel.obtain();
		try {
			localParcel1
					.writeInterfaceToken("com.calnolor.heepay.service.IRemoteHeepayService");
			IBinder localIBinder = null;
			if (paramIRemoteServiceCallback != null)
				localIBinder = paramIRemoteServiceCallback.asBinder();
			localParcel1.writeStrongBinder(localIBinder);
			this.remote.transact(Stub.TRANSACTION_unregisterCallback, localParcel1, localParcel2, 0);
			localParcel2.readException();
			return;
		} finally {
			localParcel2.recycle();
			localParcel1.recycle();
		}
	}
}
