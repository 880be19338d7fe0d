package app.bank.service.aidl;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the binder calls. Every call writes the same interface token first. The remote
 * side must expect that descriptor.
 */
final class BankServiceProxy implements IBankService {
    private IBinder remote;

    BankServiceProxy(IBinder iBinder) {
        this.remote = iBinder;
    }

    @Override
    public final boolean isReady() throws RemoteException {
        boolean b = false;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            // Transaction codes 4, 8, 2 and 7 must match the remote side's numbering. Reply fields
            // are read in the order they were written.
            this.remote.transact(4, obtain, obtain2, 0);
            // Rethrows any exception the remote side wrote into the reply, before a result is
            // read.
            obtain2.readException();
            // Booleans travel as an int, and any nonzero value means true.
            if (0 != obtain2.readInt()) {
                b = true;
            }
            return b;
        } finally {
            // Both parcels go back to the pool even when transact or readException throws.
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final boolean checkAccess(String s) throws RemoteException {
        boolean b = false;
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            obtain.writeString(s);
            this.remote.transact(8, obtain, obtain2, 0);
            obtain2.readException();
            if (0 != obtain2.readInt()) {
                b = true;
            }
            return b;
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final byte[] transceive(byte[] bArray) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            obtain.writeByteArray(bArray);
            this.remote.transact(2, obtain, obtain2, 0);
            obtain2.readException();
            // Returns null if the remote side wrote a null array.
            return obtain2.createByteArray();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public final byte[] transceiveWithKey(final byte[] byArray, final String key) throws RemoteException {
        Parcel obtain = Parcel.obtain();
        Parcel obtain2 = Parcel.obtain();
        try {
            obtain.writeInterfaceToken("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            obtain.writeByteArray(byArray);
            // Argument order must match the remote side's reads: the array first, then the key.
            obtain.writeString(key);
            this.remote.transact(7, obtain, obtain2, 0);
            obtain2.readException();
            return obtain2.createByteArray();
        } finally {
            obtain2.recycle();
            obtain.recycle();
        }
    }

    @Override
    public IBinder asBinder() {
        return this.remote;
    }
}
