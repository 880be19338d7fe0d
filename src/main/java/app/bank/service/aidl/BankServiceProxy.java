/*
 * The client side of a Binder interface. Each IBankService call writes the fixed interface token
 * and then its arguments into a pooled Parcel. It sends them with IBinder.transact under a numeric
 * code, rethrows any exception the remote side recorded, and then reads the result. The codes are
 * 4 for isReady, 8 for checkAccess, 2 for transceive and 7 for transceiveWithKey. These codes and
 * the argument order must match BankServiceStub.onTransact exactly. Both Parcels are recycled in a
 * finally block, so they go back to the pool even when transact or readException throws.
 */
package app.bank.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class BankServiceProxy implements IBankService {
    /**
     * Set once by the constructor. Every call goes through this binder, and asBinder hands it
     * back.
     */
    private IBinder remote;

    BankServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final boolean isReady() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            // Flags 0 makes this a two-way call, so transact blocks until the reply Parcel is
            // filled.
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            // Booleans travel as ints: the stub writes 1 for true and 0 for false, and any nonzero
            // value reads back as true.
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final boolean checkAccess(String s) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            data.writeString(s);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
            return 0 != reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final byte[] transceive(byte[] apdu) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            data.writeByteArray(apdu);
            this.remote.transact(2, data, reply, 0);
            reply.readException();
            // createByteArray gives null when the stub wrote a null array, so callers must allow
            // for a null response.
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final byte[] transceiveWithKey(final byte[] apdu, final String key) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            data.writeByteArray(apdu);
            // The key goes after the APDU because the stub reads the array first and the string
            // second.
            data.writeString(key);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
            return reply.createByteArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
