/*
 * Shows a text in a long-duration toast; the SDK's callers invoke it from the main thread.
 */
package com.galnovio.sdk.common.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showLong(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
