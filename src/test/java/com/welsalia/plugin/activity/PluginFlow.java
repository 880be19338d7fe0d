/*
 * Helpers shared by the plugin's Robolectric tests: they build order XML, start the channel and
 * quick-pay screens, run the main looper until answers from worker threads arrive, and find, read
 * or press views and dialogs by their text. quickPayOrder and payScreen chain the others. The
 * channel screen is started, nextStarted waits for the intent it starts next, and that intent's
 * token is copied into the static AppConfig.token, which the pay tests later overwrite to get a
 * refusal. So payScreen must come after a fresh quickPayOrder for the token to match.
 */
package com.welsalia.plugin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsalia.merchant.MerchantPayResultActivity;
import com.welsalia.plugin.util.AppConfig;

import java.io.StringReader;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.xml.sax.InputSource;

/** Helpers for the plugin's tests: orders, waiting for the worker threads, views and dialog texts. */
class PluginFlow {

    /**
     * Only the merchant code and order number vary. Tests make bad orders from this one with
     * String.replace, for example "12.50" to "12.5x", so "12.50" and "V3.0" must each appear only
     * once here.
     */
    static String orderXml(String merchantCode, String orderNo) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><welsalia><request><merchant_code>" + merchantCode
                + "</merchant_code><notify_url>http://127.0.0.1/notify</notify_url><interface_version>V3.0"
                + "</interface_version><sign_type>RSA-S</sign_type><order_no>" + orderNo + "</order_no>"
                + "<order_time>2024-05-01 12:00:00</order_time><order_amount>12.50</order_amount>"
                + "<product_name>茶叶</product_name></request></welsalia>";
    }

    /** Runs the main looper until done holds (at most 10 s), as the workers' answers arrive. */
    static void await(BooleanSupplier done) {
        // The deadline uses wall-clock time, because the answers come from real threads and not
        // from the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass first runs every task posted to the main looper, so any result a worker
            // posted since the last pass is delivered before done is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The timeout check comes after done, so a condition first met on the last pass still
            // passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // A short sleep gives the worker threads time to run instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued, then getNextStartedActivity takes it off the queue, so
        // the next call waits for a later start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the latest dialog shown, or "" when none shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed counts as none, so this returns "" once the
        // error dialog is closed.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    /** Presses the button of the latest dialog. */
    static void confirmDialog() {
        // The button is found by the exact label "确定". The call throws NullPointerException if no
        // dialog was ever shown or no view has that text.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    /** The view under root that shows text. */
    static TextView find(View root, String text) {
        // The search is depth-first and checks the children before the root, so the first match in
        // child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        // This is an exact, whole-text match, so padding spaces inside labels must be given
        // exactly.
        return root instanceof TextView && ((TextView) root).getText().toString().equals(text) ? (TextView) root : null;
    }

    static void touch(View view, int action) {
        // This sends a bare event of the given action at (0,0), with zero times, straight to the
        // view's touch dispatch, so performClick is bypassed.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** A quick-pay order made through the channel query: the order-message screen's intent. */
    static Intent quickPayOrder(String orderNo) {
        Intent next = nextStarted(WelsaliaChannelActivityTest.start(orderXml("1001", orderNo)));
        // The token goes into the static field, so later screens of this test run with it.
        AppConfig.token = next.getStringExtra("token");
        return next;
    }

    /** The quick-pay screen of a new quick-pay order for a mobile number, its bound cards loaded. */
    static WelsaliaPayActivity payScreen(String orderNo, String mobile) {
        // The order-message intent is reused with all its extras, pointed at the pay screen and
        // given the mobile number.
        Intent intent = quickPayOrder(orderNo).setClass(RuntimeEnvironment.getApplication(), WelsaliaPayActivity.class)
                .putExtra("mobileNumber", mobile);
        WelsaliaPayActivity activity = Robolectric.buildActivity(WelsaliaPayActivity.class, intent).setup().get();
        // The loading dialog closing marks the end of the bound-card answer, so callers can read
        // the card views right away.
        await(() -> !activity.dialog.isShowing());
        return activity;
    }

    /** The trade status of the result XML handed to the merchant's screen, which must be well formed. */
    static String tradeStatus(Intent merchant) throws Exception {
        // The test fails at once if the intent targets any other screen.
        assertEquals(MerchantPayResultActivity.class.getName(), merchant.getComponent().getClassName());
        // The first trade_status element is read. If there is none, item(0) gives null and
        // getTextContent throws NullPointerException.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(merchant.getStringExtra("xml"))))
                .getElementsByTagName("trade_status").item(0).getTextContent();
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            // Each text is followed by "|" to mark where it ends. A label and its value therefore
            // read as "下单时间：|2024-05-01 12:00:00|", as one pay test checks.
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
