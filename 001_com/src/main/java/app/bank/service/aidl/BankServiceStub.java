package app.bank.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public abstract class BankServiceStub extends Binder implements IBankService {
    /**
     * Returns null for a null binder. A same-process object that already implements the interface
     * is used directly. Anything else is wrapped in a proxy. The descriptor string must match the
     * token the proxy writes.
     */
    public static IBankService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder
                .queryLocalInterface("cn.gov.pbc.tsm.client.mobile.android.bank.service.IServiceForBank");
        if ((queryLocalInterface != null) && ((queryLocalInterface instanceof IBankService))) {
            return (IBankService) queryLocalInterface;
        }
        return new BankServiceProxy(iBinder);
    }
}
