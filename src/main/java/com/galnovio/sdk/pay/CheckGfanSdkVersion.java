/*
 * Runs a version check off the main thread. It posts the user id and VERSION to the server's
 * version path. When the answer's update flag is true, it shows a long toast with the answer's
 * name on the activity's UI thread.
 */
package com.galnovio.sdk.pay;

import android.app.Activity;

import com.galnovio.sdk.common.utils.ToastUtil;
import com.galnovio.sdk.uc.net.Api;

import org.json.JSONObject;

/**
 * Asks the server whether a newer SDK is out for the user, and tells the user if so.
 */
public class CheckGfanSdkVersion {
    /** Version code of this SDK. */
    public static final int VERSION = 1;

    private Activity activity;

    public CheckGfanSdkVersion(Activity activity) {
        this.activity = activity;
    }

    public void checkVersion(final long uid) {
        new Thread() {
            @Override
            public void run() {
                try {
                    final JSONObject answer = Api.post("version", "uid", String.valueOf(uid), "version", String.valueOf(VERSION));
                    // A missing update field throws JSONException, which lands in the same catch
                    // as a network failure, so the user sees nothing.
                    if (answer.getBoolean("update")) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showLong(activity, "发现新版本 " + answer.optString("name"));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
