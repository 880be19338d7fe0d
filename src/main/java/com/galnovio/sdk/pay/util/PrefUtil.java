/*
 * Stores the login flag in the private galnovio_pay preferences; commit writes it synchronously
 * before returning.
 */
package com.galnovio.sdk.pay.util;

import android.content.Context;

/**
 * Saved state of the charge screen.
 */
public class PrefUtil {

    public static void setLoginFlag(Context context, boolean login) {
        context.getSharedPreferences("galnovio_pay", Context.MODE_PRIVATE).edit().putBoolean("login_flag", login).commit();
    }
}
