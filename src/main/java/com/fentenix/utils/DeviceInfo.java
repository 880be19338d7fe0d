/*
 * Returns the terminal id for the context given to the SDK config: the device id, or an empty
 * string while no context is set.
 */
package com.fentenix.utils;

import android.content.Context;

import com.fentenix.SdkConfig;

/**
 * The terminal id sent in the protocol header, taken from the context given to SdkConfig.init.
 */
public class DeviceInfo {

    public static String getTerminalId() {
        Context context = SdkConfig.getInstance().getContext();
        return context == null ? "" : DeviceUtils.getDeviceId(context);
    }
}
