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

  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    switch (paramInt1)
    {
    case 1:
    {
      paramParcel1.enforceInterface("com.calnolor.heepay.service.IRemoteServiceCallback");
      Bundle localBundle;
      if (paramParcel1.readInt() != 0)
        localBundle = Bundle.CREATOR.createFromParcel(paramParcel1);
      else
        localBundle = null;
      startActivity(localBundle);
      paramParcel2.writeNoException();
      return true;
    }
    case INTERFACE_TRANSACTION:
      paramParcel2.writeString("com.calnolor.heepay.service.IRemoteServiceCallback");
      return true;
    default:
      return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
    }
  }
}
