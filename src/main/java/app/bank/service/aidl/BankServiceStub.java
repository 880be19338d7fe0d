/*
 * The service-side base of the Binder interface that BankServiceProxy calls. A concrete service
 * subclasses it and implements the four IBankService methods. onTransact unpacks each incoming
 * code, checks the interface token, calls the matching method and writes its result back.
 * asInterface gives callers an IBankService: the object queryLocalInterface returns when that is
 * an IBankService, otherwise a new BankServiceProxy wrapping the binder.
 */
package app.bank.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BankServiceStub extends Binder implements IBankService {
    public static IBankService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder
                .queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
        if ((queryLocalInterface != null) && ((queryLocalInterface instanceof IBankService))) {
            return (IBankService) queryLocalInterface;
        }
        // Every other binder is wrapped, so the caller always talks through the same IBankService
        // methods.
        return new BankServiceProxy(iBinder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The service side of BankServiceProxy's calls: each is read and answered as the proxy writes and reads it. */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
        case 4:
            // enforceInterface throws SecurityException when the caller's token differs from this
            // one, so a mismatched call never reaches isReady.
            data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            boolean ready = isReady();
            // writeNoException must come before the result, because the proxy calls readException
            // before reading the int.
            reply.writeNoException();
            reply.writeInt(ready ? 1 : 0);
            return true;
        case 8:
            data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            boolean access = checkAccess(data.readString());
            reply.writeNoException();
            reply.writeInt(access ? 1 : 0);
            return true;
        case 2:
            data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            byte[] response = transceive(data.createByteArray());
            reply.writeNoException();
            reply.writeByteArray(response);
            return true;
        case 7:
            data.enforceInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
            // Read the APDU before the key, because Parcel values come back in the order
            // BankServiceProxy wrote them.
            byte[] apdu = data.createByteArray();
            byte[] keyed = transceiveWithKey(apdu, data.readString());
            reply.writeNoException();
            reply.writeByteArray(keyed);
            return true;
        default:
            // Unknown codes go to Binder's default handling, which answers its own system codes
            // and returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
