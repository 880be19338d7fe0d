package com.welsalia.plugin.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

/** Helpers for the plugin's tests: an order, waiting for the worker threads, dialog texts. */
class PluginFlow {

    static String orderXml(String merchantCode, String orderNo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><welsalia><request><merchant_code>" + merchantCode
                + "</merchant_code><notify_url>http://127.0.0.1/notify</notify_url><interface_version>V3.0"
                + "</interface_version><sign_type>RSA-S</sign_type><order_no>" + orderNo + "</order_no>"
                + "<order_time>2024-05-01 12:00:00</order_time><order_amount>12.50</order_amount>"
                + "<product_name>茶叶</product_name></request></welsalia>";
    }

    /** Runs the main looper until done holds (at most 10 s), as the workers' answers arrive. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Intent nextStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the latest dialog shown, or "" when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Presses the button of the latest dialog. */
    static void confirmDialog() {
        button(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
    }

    private static Button button(View view) {
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            Button button = button(((ViewGroup) view).getChildAt(i));
            if (button != null) {
                return button;
            }
        }
        return view instanceof Button ? (Button) view : null;
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
