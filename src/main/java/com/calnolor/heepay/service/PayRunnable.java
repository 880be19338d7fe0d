/*
 * Runs one payment call on a worker thread. It blocks on helper.mLock until
 * HeepayServiceConnection sets mService, registers the helper's callback, calls goToPay with the
 * bundle, then unbinds, clears mService and mbPaying, and posts the returned string with the given
 * what to the handler.
 */
package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PayRunnable implements Runnable {
	private HeepayServiceHelper helper;

	private final Bundle payParams;

	private final int what;

	private final Handler handler;

	private final Handler resultHandler;

	PayRunnable(HeepayServiceHelper helper, Bundle bundle,
			Handler handler, int what) {
		this.helper = helper;
		this.handler = handler;
		this.payParams = bundle;
		this.resultHandler = handler;
		this.what = what;
	}

	public final void run() {
		if (this.helper.bLogEnabled)
			Log.d("HeepayServiceHelper", "enter pay()");
		try {
			// wait until the service connection delivers the remote service
			synchronized (this.helper.mLock) {
				if (this.helper.mService == null) {
					if (this.helper.bLogEnabled)
						Log
								.d("HeepayServiceHelper",
										" service is null now, will wait...");
					// wait releases the lock, so onServiceConnected can take it, set mService and
					// call notify.
					this.helper.mLock.wait();
				}
			}
			// The callback is registered before goToPay so the service already holds it while the
			// payment runs.
			this.helper.mService.registerCallback(this.helper.serviceCallback);
			String strResult = this.helper.mService.goToPay(payParams);

			if (this.helper.bLogEnabled)
				Log.d("HeepayServiceHelper", new StringBuilder(
						"pay() return = ").append(strResult).toString());
			this.helper.mContext.unbindService(this.helper.serviceConnection);
			// unbound: the next pay() binds again instead of reusing this binder
			this.helper.mService = null;
			// Reset on both paths, here after success and in the catch block after a failure.
			this.helper.mbPaying = false;
			// With no handler the result string is dropped.
			if (this.handler == null) {
				return;
			}
			Message message = new Message();
			message.what = this.what;
			message.obj = strResult;
			this.resultHandler.sendMessage(message);
			return;
		} catch (Exception e) {
			// the service failed: unbound as after a payment, and the caller gets no answer (null)
			this.helper.mContext.unbindService(this.helper.serviceConnection);
			this.helper.mService = null;
			this.helper.mbPaying = false;
			e.printStackTrace();
			if (this.handler != null)
				this.resultHandler.sendMessage(this.resultHandler.obtainMessage(this.what));
		}
	}
}
