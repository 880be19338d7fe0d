/*
 * Gathers the steps the FenteNix tests share: a host activity with the shared server running, init
 * and startPay up to the cashier screen, waits on the SDK's background threads, and reading
 * dialogs and text off the screen. The SDK works partly off the main thread and partly through
 * delayed main-looper messages, so await combines real sleeps with advancing the looper clock.
 * Results records every pay result, so tests can check both the latest one and how many have
 * arrived.
 */
package com.fentenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.welsalia.merchant.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Test helpers: the host's calls up to the cashier screen, and waits on the SDK's threads.
 */
public class PayFlow {

    /** The host's pay results, as "code|sign|info". */
    public static class Results implements IPayResultCallback {
        /**
         * Filled in call order; last returns null until the first result arrives.
         */
        public final List<String> got = new ArrayList<String>();

        @Override
        public void onPayResult(int resultCode, String signvalue, String resultInfo) {
            got.add(resultCode + "|" + signvalue + "|" + resultInfo);
        }

        public String last() {
            return got.isEmpty() ? null : got.get(got.size() - 1);
        }
    }

    public static Activity host() {
        // The shared server has to be up before any SDK call that reaches it.
        StubServer.shared();
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** FenteNix.init and startPay from a new host, up to the cashier screen that they open. */
    public static PayHubActivity openCashier(String appId, String order, Results results) {
        Activity host = host();
        FenteNix.init(host, appId);
        // Waits past the SDK's short throttle window; FenteNixTest shows that a startPay or
        // isCanLoading call made too soon after the previous one is refused.
        pause(510);
        FenteNix.startPay(host, order, results);
        Intent[] next = new Intent[1];
        // Stops on whichever comes first, the cashier's Intent or a pay result; the one-element
        // array lets the lambda hand the Intent out.
        await(() -> (next[0] = shadowOf(host).getNextStartedActivity()) != null || results.last() != null);
        // If a result came instead of the cashier, the assertion message shows that result.
        assertTrue(String.valueOf(results.last()), next[0] != null);
        // Robolectric only records the started Intent, so the cashier is built from it by hand,
        // and the looper is drained so its first posted work runs.
        PayHubActivity hub = Robolectric.buildActivity(PayHubActivity.class, next[0]).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return hub;
    }

    public static ListView payList(PayHubActivity hub) {
        ViewGroup list = (ViewGroup) hub.findViewById(R.id.ll_pay_list);
        // The ListView sits two levels under ll_pay_list, as the first child of its first child;
        // changing that nesting breaks these casts.
        return (ListView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }

    /** Runs the main looper, one second of its clock at a time, until done holds. */
    public static void await(BooleanSupplier done) {
        boolean held = done.getAsBoolean();
        // Up to 400 rounds, each sleeping 25 ms of real time and advancing the looper clock by one
        // second, so both background replies and delayed messages get their turn.
        for (int i = 0; i < 400 && !held; i++) {
            pause(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            held = done.getAsBoolean();
        }
        assertTrue("timed out", held);
    }

    public static AlertDialog dialogSaying(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns only a showing dialog whose message equals the text exactly, and null otherwise,
        // which lets await poll on it.
        return dialog != null && dialog.isShowing() && message.equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
    }

    /** The texts of the shown TextViews under view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        // Hidden TextViews are skipped, and children are visited depth first in child order.
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
