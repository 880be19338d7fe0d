package app.bank.service.aidl;

import android.os.IInterface;

/**
 * Binder contract for the bank service. Each method is bound to a fixed transaction code in the
 * proxy.
 */
public interface IBankService extends IInterface {
    boolean isReady();

    boolean checkAccess(String s);

    byte[] transceive(final byte[] s);

    byte[] transceiveWithKey(final byte[] s, final String key);

}
