package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface IRemoteServiceCallback
  extends IInterface
{
  public abstract void startActivity(Bundle bundle)
    throws RemoteException;
}
