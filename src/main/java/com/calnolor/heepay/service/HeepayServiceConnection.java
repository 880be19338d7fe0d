/*
 * Receives the bind callbacks for the remote payment service and publishes it to the helper. The
 * binder is wrapped with IRemoteHeepayService.Stub.asInterface and, under helper.mLock, the
 * PayRunnable thread waiting for a non-null mService is woken.
 */
package com.calnolor.heepay.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class HeepayServiceConnection implements ServiceConnection
{
  private HeepayServiceHelper helper;

  HeepayServiceConnection(HeepayServiceHelper helper)
  {
    this.helper = helper;
  }

  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    synchronized (this.helper.mLock)
    {
      if (this.helper.bLogEnabled)
        Log.d("HeepayServiceHelper", "Service connected");
      this.helper.mService = IRemoteHeepayService.Stub.asInterface(binder);
      // Called inside the lock after mService is set, so a waiter that saw null is woken and then
      // finds the service.
      this.helper.mLock.notify();
      return;
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    this.helper.mService = null;
  }
}
