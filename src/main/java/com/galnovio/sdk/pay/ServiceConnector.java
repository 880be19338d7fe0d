/*
 * Keeps one shared instance that tracks whether a receiver for the pay broadcast is registered.
 * The flag follows only the connect and disconnect calls made through this instance.
 */
package com.galnovio.sdk.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * The host game's connection to the SDK: the game connects its receiver of the pay broadcast, and
 * the charge screen tells it about the charge only while it is connected.
 */
public class ServiceConnector {
    private static ServiceConnector instance;

    private Context context;
    private boolean isConnected;

    public static synchronized ServiceConnector getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceConnector();
        }
        // Replaced on every call with the application context, so the receiver is registered on
        // the app's context rather than on whichever activity asked.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void connect(BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(BaseUtils.getPayBroadcast(context)));
        isConnected = true;
    }

    public void disconnect(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
        isConnected = false;
    }

    public boolean getIsConnected() {
        return isConnected;
    }
}
