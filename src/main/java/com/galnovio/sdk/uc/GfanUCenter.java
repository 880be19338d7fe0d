/*
 * Starts the sign-in screen, handing it the callback through a static field. It also builds the
 * mobile-number dialog for account completion, whose answer comes back from Api on the main
 * thread.
 */
package com.galnovio.sdk.uc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.widget.EditText;

import com.galnovio.sdk.uc.activity.LoginActivity;
import com.galnovio.sdk.uc.net.Api;

/**
 * The user centre's entries: sign-in and account completion.
 */
public class GfanUCenter {
    /** errorCode when the user gives up. */
    public static final int ERROR_CANCEL = -2;

    /** Opens the sign-in screen; the callback hears the signed-in user, or the cancel. */
    public static void login(Activity activity, GfanUCCallback callback) {
        // The static slot holds one callback, so a second login started before the first ends
        // replaces the first callback.
        LoginActivity.callback = callback;
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    /** Asks for a mobile number and binds it to the user's account. */
    public static void completeAccount(final Activity activity, final User user, final GfanUCCallback callback) {
        final EditText mobile = new EditText(activity);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        // Not cancelable, so the dialog ends only through its two buttons, and each button leads
        // to a callback result.
        new AlertDialog.Builder(activity).setTitle("完善账号").setMessage("请绑定手机号").setView(mobile).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the application context, which Api uses to save the session; the
                        // answer reaches the callback on the main thread.
                        Api.completeAccount(activity.getApplicationContext(), callback, user, mobile.getText().toString());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onError(ERROR_CANCEL);
                    }
                }).show();
    }
}
