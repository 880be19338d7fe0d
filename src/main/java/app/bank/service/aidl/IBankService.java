/*
 * Declares the four Binder calls that BankServiceProxy sends and BankServiceStub subclasses
 * answer; each call throws RemoteException when the transaction fails.
 */
package app.bank.service.aidl;

import android.os.IInterface;
import android.os.RemoteException;

public interface IBankService extends IInterface {
    boolean isReady() throws RemoteException;

    boolean checkAccess(String s) throws RemoteException;

    byte[] transceive(final byte[] apdu) throws RemoteException;

    byte[] transceiveWithKey(final byte[] apdu, final String key) throws RemoteException;

}
