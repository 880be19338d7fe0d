/*
 * Binder interface through which the remote service calls back into this process with a Bundle.
 * Stub receives transactions and dispatches them to startActivity, while asInterface returns
 * either the local object or a RemoteServiceCallbackProxy wrapping a binder from another process.
 */
package com.calnolor.heepay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteServiceCallback
  extends IInterface
{
  public abstract void startActivity(Bundle bundle)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IRemoteServiceCallback
  {
    public Stub()
    {
      // Registers this object under the descriptor so queryLocalInterface in asInterface finds it
      // when caller and callee share a process.
      attachInterface(this, "com.calnolor.heepay.service.IRemoteServiceCallback");
    }

    public static IRemoteServiceCallback asInterface(IBinder binder)
    {
      if (binder == null)
      {
        return null;
      }
      IInterface iin = binder.queryLocalInterface("com.calnolor.heepay.service.IRemoteServiceCallback");
      IRemoteServiceCallback callback;
      if ((iin != null) && (iin instanceof IRemoteServiceCallback))
      {
        callback = (IRemoteServiceCallback)iin;
      }
      else
      {
        callback = new RemoteServiceCallbackProxy(binder);
      }
      return callback;
    }

    public IBinder asBinder()
    {
      return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      // Code 1 is the first call transaction, startActivity; enforceInterface rejects a parcel
      // whose interface token is not this descriptor.
      case 1:
      {
        data.enforceInterface("com.calnolor.heepay.service.IRemoteServiceCallback");
        Bundle bundle;
        // A leading int of 0 means the caller sent a null bundle; any other value means a parceled
        // Bundle follows.
        if (data.readInt() != 0)
          bundle = Bundle.CREATOR.createFromParcel(data);
        else
          bundle = null;
        startActivity(bundle);
        reply.writeNoException();
        return true;
      }
      // A descriptor query is answered with the descriptor string alone.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.calnolor.heepay.service.IRemoteServiceCallback");
        return true;
      default:
        return super.onTransact(code, data, reply, flags);
      }
    }
  }
}
