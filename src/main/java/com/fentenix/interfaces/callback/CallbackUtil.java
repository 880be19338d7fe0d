/*
 * One static slot for the payment result callback: a later setCallback replaces the earlier one,
 * and getCallback returns null until one is set.
 */
package com.fentenix.interfaces.callback;

/**
 * Holds the result callback of the payment in progress.
 */
public class CallbackUtil {

    private static IPayResultCallback callback;

    public static void setCallback(IPayResultCallback payResultCallback) {
        callback = payResultCallback;
    }

    public static IPayResultCallback getCallback() {
        return callback;
    }
}
