package com.fentenix.interfaces.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Base of the SDK's screens: each is listed in ActivityManager while it lives, so that the SDK
 * can close all of them at once.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        ActivityManager.getInstance().remove(this);
        super.onDestroy();
    }

    public void showToastAtCenter(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Closes the SDK's screens without a result to the host.
     */
    public void finishFullPyaHub() {
        ActivityManager.getInstance().finishAllActivity();
    }
}
