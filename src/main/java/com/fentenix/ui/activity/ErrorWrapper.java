/*
 * Turns a failed step's code and message into a centred toast on the given pay screen, and logs
 * both.
 */
package com.fentenix.ui.activity;

import android.text.TextUtils;

import com.fentenix.ui.res.ResUtils;
import com.fentenix.utils.Logger;

/**
 * Tells the user about a failed step of the payment; the cashier stays open.
 */
public class ErrorWrapper {

    private final PayBaseActivity activity;

    private ErrorWrapper(PayBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call makes a new wrapper bound to that activity.
     */
    public static ErrorWrapper init(PayBaseActivity activity) {
        return new ErrorWrapper(activity);
    }

    /**
     * Shows msg, or the network message when the server gave none.
     */
    public void onWrapper(int code, String msg) {
        Logger.debug("error " + code + " " + msg);
        // A null or empty msg is replaced by the network-unconnected string resource.
        if (TextUtils.isEmpty(msg)) {
            msg = ResUtils.getString(activity, "ipay_network_unconnent");
        }
        activity.showToastAtCenter(msg);
    }
}
