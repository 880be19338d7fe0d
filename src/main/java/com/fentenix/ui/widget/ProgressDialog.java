/*
 * A waiting prompt that cannot be cancelled and shows itself from its constructor, so creating one
 * puts it on screen.
 */
package com.fentenix.ui.widget;

import android.content.Context;

/**
 * A waiting prompt that cannot be cancelled; it shows as soon as it is made.
 */
public class ProgressDialog extends android.app.ProgressDialog {

    public ProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setCancelable(false);
        show();
    }
}
