/*
 * Wraps Android logging and looks up resource ids by name in the calling app's own package, so the
 * SDK's layouts and views are found at run time rather than through generated R constants.
 */
package com.galnovio.sdk.common.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging and by-name resource lookups of the SDK.
 */
public class BaseUtils {

    public static void E(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void D(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * getIdentifier returns 0 when no resource of that name and type exists.
     */
    public static int get_R_id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int get_R_Layout(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /** Action of the broadcast that tells the host game about the charge. */
    public static String getPayBroadcast(Context context) {
        return context.getPackageName() + ".galnovio.PAY";
    }
}
