/*
 * Writes to the Android log under one fixed tag at info, error or debug level.
 */
package com.fentenix.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * The SDK's log, under one tag.
 */
public class Logger {

    private static final String TAG = "FenteNix";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Joins the parts with single spaces, so log("pay", "ok") writes "pay ok" at debug level.
     */
    public static void log(String... parts) {
        Log.d(TAG, TextUtils.join(" ", parts));
    }
}
