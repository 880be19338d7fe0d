package com.calnolor.heepay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteServiceCallback$Stub extends Binder
  implements IRemoteServiceCallback
{
  public IRemoteServiceCallback$Stub()
  {
    attachInterface(this, "com.calnolor.heepay.service.IRemoteServiceCallback");
  }

  public static IRemoteServiceCallback asInterface(IBinder paramIBinder)
  {
    if (paramIBinder == null)
    {
      return null;
    }
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.calnolor.heepay.service.IRemoteServiceCallback");
    IRemoteServiceCallback localIRemoteServiceCallback;
    if ((localIInterface != null) && (localIInterface instanceof IRemoteServiceCallback))
    {
      localIRemoteServiceCallback = (IRemoteServiceCallback)localIInterface;
    }
    else
    {
      localIRemoteServiceCallback = new RemoteServiceCallbackProxy(paramIBinder);
    }
    return localIRemoteServiceCallback;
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
    case 1:
    {
      data.enforceInterface("com.calnolor.heepay.service.IRemoteServiceCallback");
      Bundle localBundle;
      if (data.readInt() != 0)
        localBundle = Bundle.CREATOR.createFromParcel(data);
      else
        localBundle = null;
      startActivity(localBundle);
      reply.writeNoException();
      return true;
    }
    case INTERFACE_TRANSACTION:
      reply.writeString("com.calnolor.heepay.service.IRemoteServiceCallback");
      return true;
    default:
      return super.onTransact(code, data, reply, flags);
    }
  }
}
