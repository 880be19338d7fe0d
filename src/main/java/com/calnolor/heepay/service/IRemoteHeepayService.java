/*
 * Binder interface for the remote payment service: goToPay sends a Bundle and gets a String back,
 * and two other calls add or remove an IRemoteServiceCallback. Stub is the receiving side; it
 * unpacks each incoming transaction by its code and calls the matching method of a subclass.
 * asInterface gives callers either the local object itself or a RemoteHeepayServiceProxy that
 * wraps the binder.
 */
package com.calnolor.heepay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IRemoteHeepayService extends IInterface
{
    public String goToPay(Bundle payInfo) throws RemoteException;    
    public void registerCallback(IRemoteServiceCallback cb) throws RemoteException;
    public void unregisterCallback(IRemoteServiceCallback cb) throws RemoteException;
    public static abstract class Stub extends Binder implements IRemoteHeepayService
    {
        private static final String DESCRIPTOR = "com.calnolor.heepay.service.IRemoteHeepayService";
        /**
         * Sender and receiver must use these same codes. Shifting one would route a call to the
         * wrong method.
         */
        static final int TRANSACTION_goToPay = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 2);

        public Stub()
        {
                attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in the same process that already implements this
         * interface is returned as is, so calls are direct. Any other binder is wrapped in a
         * proxy.
         */
        public static com.calnolor.heepay.service.IRemoteHeepayService asInterface(IBinder obj)
        {
                if((obj==null)) {
                        return null;
                }
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if(((iin!=null)&&(iin instanceof com.calnolor.heepay.service.IRemoteHeepayService))) {
                        return ((com.calnolor.heepay.service.IRemoteHeepayService)iin);
                }
                return new com.calnolor.heepay.service.RemoteHeepayServiceProxy(obj);
        }

        public IBinder asBinder()
        {
                return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
                switch(code)
                {
                case INTERFACE_TRANSACTION:
                {
                        reply.writeString(DESCRIPTOR);
                        return true;
                }
                case TRANSACTION_goToPay:
                {
                    // enforceInterface checks the caller's interface token against DESCRIPTOR
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle payInfo=null;
                    // A leading int marks whether a Bundle follows: 0 means the caller passed
                    // null, and any other value means a Bundle comes next in the parcel.
                    if ((0!=data.readInt()))
                    {
                        payInfo=Bundle.CREATOR.createFromParcel(data);
                    }
                    else
                    {
                        payInfo=null;
                    }
					String result=this.goToPay(payInfo);
                    // The reply carries the no-exception marker before the result string, the
                    // order in which the reading side expects them.
                    reply.writeNoException();
                    reply.writeString(result);
                            return true;
                }
                case TRANSACTION_registerCallback:
                {
                        data.enforceInterface(DESCRIPTOR);
                        com.calnolor.heepay.service.IRemoteServiceCallback _arg0;
                        // The callback arrives as a binder and is turned back into an
                        // IRemoteServiceCallback, which may be a proxy into the caller's process.
                        _arg0 = com.calnolor.heepay.service.IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                        this.registerCallback(_arg0);
                        reply.writeNoException();
                        return true;
                }
                case TRANSACTION_unregisterCallback:
                {
                        data.enforceInterface(DESCRIPTOR);
                        com.calnolor.heepay.service.IRemoteServiceCallback _arg0;
                        _arg0 = com.calnolor.heepay.service.IRemoteServiceCallback.Stub.asInterface(data.readStrongBinder());
                        this.unregisterCallback(_arg0);
                        reply.writeNoException();
                        return true;
                }
                }
                // Unknown codes fall through to Binder's default handling.
                return super.onTransact(code, data, reply, flags);
        }

    }
}
