package com.calnolor.heepay.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class HeepayServiceConnection implements ServiceConnection
{
  private HeepayServiceHelper helper;

  HeepayServiceConnection(HeepayServiceHelper paramHeepayServiceHelper)
  {
    this.helper = paramHeepayServiceHelper;
  }

  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    synchronized (this.helper.mLock)
    {
      if (this.helper.bLogEnabled)
        Log.d("HeepayServiceHelper", "Service connected");
      this.helper.mService = IRemoteHeepayService.Stub.asInterface(paramIBinder);
      this.helper.mLock.notify();
      return;
    }
  }

  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.helper.mService = null;
  }
}
