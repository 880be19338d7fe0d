/*
 * Stand-in for the Heepay pay service app (package com.calnolor.heepay): its bound service
 * (action com.calnolor.heepay.service.HeepayService) implementing IRemoteHeepayService.
 * goToPay(payInfo) answers the order of payInfo's "token_id" unpaid (status 0) unless a test's
 * own call setPaid(tokenId) paid it (status 1), through every registered callback and as its
 * return value. install(context) puts the app on the Robolectric device: its package, and this
 * service, which Robolectric's bindService then reaches.
 */
package stubs.heepay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.calnolor.heepay.service.IRemoteHeepayService;
import com.calnolor.heepay.service.IRemoteServiceCallback;

import org.robolectric.Robolectric;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class HeepayService extends Service {
    public static final String PACKAGE = "com.calnolor.heepay";
    public static final String ACTION = "com.calnolor.heepay.service.HeepayService";

    private static final Set<String> paid = ConcurrentHashMap.newKeySet();

    private final List<IRemoteServiceCallback> callbacks = new CopyOnWriteArrayList<>();

    /** A test's own call: the order with this token is paid. */
    public static void setPaid(String tokenId) {
        paid.add(tokenId);
    }

    /** Installs the pay service app on the Robolectric device and makes its service bindable. */
    public static void install(Context context) {
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(context.getPackageManager()).installPackage(info);
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        IBinder binder = Robolectric.setupService(HeepayService.class).onBind(intent);
        Application app = (Application) context.getApplicationContext();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(PACKAGE, HeepayService.class.getName()), binder);
        // as on a device: a client's own unbindService does not call its onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IRemoteHeepayService.Stub() {
            @Override
            public String goToPay(Bundle payInfo) throws android.os.RemoteException {
                String tokenId = payInfo.getString("token_id");
                int status = paid.contains(tokenId) ? 1 : 0;
                Bundle result = new Bundle();
                result.putString("token_id", tokenId);
                result.putString("total_amt", payInfo.getString("total_amt"));
                result.putString("pay_amt", status == 1 ? payInfo.getString("total_amt") : "0");
                result.putInt("status", status);
                result.putInt("pay_type", payInfo.getInt("pay_type"));
                for (IRemoteServiceCallback callback : callbacks) {
                    callback.startActivity(result);
                }
                return String.valueOf(status);
            }

            @Override
            public void registerCallback(IRemoteServiceCallback cb) {
                if (cb != null && !callbacks.contains(cb)) {
                    callbacks.add(cb);
                }
            }

            @Override
            public void unregisterCallback(IRemoteServiceCallback cb) {
                callbacks.remove(cb);
            }
        };
    }
}
