/*
 * Checks OrderMessageActivity, which shows the order in the intent built by quickPayOrder.
 * PluginFlow.texts returns the window's visible texts in order, separated by '|'. The pay button,
 * located by its label, moves on to BindMobileActivity with the gateway id, merchant name and
 * order XML. The back key asks for confirmation first, and confirming sends the merchant an UNPAY
 * status and closes the screen.
 */
package com.welsalia.plugin.activity;

import static com.welsalia.plugin.activity.PluginFlow.find;
import static com.welsalia.plugin.activity.PluginFlow.quickPayOrder;
import static com.welsalia.plugin.activity.PluginFlow.texts;
import static com.welsalia.plugin.activity.PluginFlow.touch;
import static com.welsalia.plugin.activity.PluginFlow.tradeStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrderMessageActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Test
    public void showsTheOrderAndPayGoesOnToTheMobileNumber() {
        OrderMessageActivity activity = Robolectric.buildActivity(OrderMessageActivity.class, quickPayOrder("M-1"))
                .setup().get();
        String shown = texts(activity.getWindow().getDecorView());
        // Labels and values alternate in display order, so one contains check covers both their
        // pairing and their sequence.
        assertTrue(shown, shown.contains("商家名称：|云途测试商户|商家单号：|M-1|下单时间：|2024-05-01 12:00:00|订单金额：|12.50|"));

        // find locates the view by its label; the plugin's buttons are pressed with an ACTION_UP
        // touch rather than a click.
        touch(find(activity.getWindow().getDecorView(), "立即支付"), MotionEvent.ACTION_UP);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindMobileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("gateway_id"));
        assertEquals("云途测试商户", next.getStringExtra("merchantname"));
        // The order XML is passed on, so the next screens still see this order number.
        assertTrue(next.getStringExtra("xml").contains("<order_no>M-1</order_no>"));
    }

    @Test
    public void abandoningSendsUnpayToTheMerchant() throws Exception {
        OrderMessageActivity activity = Robolectric.buildActivity(OrderMessageActivity.class, quickPayOrder("M-2"))
                .setup().get();
        // Both halves of the back key press are sent; the screen stays open and shows the
        // confirmation dialog.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要放弃本次交易吗？", shadowOf(dialog).getMessage());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that the work posted by the confirm button runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // tradeStatus reads the status from the intent sent back to the merchant screen.
        assertEquals("UNPAY", tradeStatus(shadowOf(activity).getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }
}
