/*
 * Reads the device id from the secure settings and always returns a non-null string, so callers
 * need no null check.
 */
package com.fentenix.utils;

import android.content.Context;
import android.provider.Settings;

/**
 * Device identity for the statistics and the protocol header.
 */
public class DeviceUtils {

    /**
     * The device's ANDROID_ID, or "" where it has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
