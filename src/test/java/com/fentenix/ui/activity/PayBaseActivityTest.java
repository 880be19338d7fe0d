/*
 * Checks how PayBaseActivity's handler routes result messages, using the cashier as the live
 * activity. It covers which codes toast, which end the flow with a result, which are ignored, and
 * which refresh the pay list or wait. send posts a message whose what, arg1 and obj are the route,
 * the code and the text, then drains the looper so the handling is done before the assertions.
 */
package com.fentenix.ui.activity;

import static com.fentenix.PayFlow.dialogSaying;
import static com.fentenix.PayFlow.openCashier;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;

import com.fentenix.PayFlow.Results;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.welsalia.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayBaseActivityTest {

    private final Results results = new Results();

    private static void send(PayBaseActivity screen, int what, int code, String text) {
        screen.handler.obtainMessage(what, code, 0, text).sendToTarget();
        ShadowLooper.idleMainLooper();
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void resultMessagesTakeTheirRoutes() {
        PayHubActivity hub = openCashier("1001", "cporderid=R1&waresname=gold&price=600", results);
        send(hub, 10091, 6000, "余额不足");
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        send(hub, 10095, 6001, "");
        // An empty text under 10095 falls back to the network-failure message.
        assertEquals("网络连接失败，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        send(hub, 10093, 0, "请稍候");
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
        // An unknown what is dropped: the last toast is unchanged and no result is reported.
        send(hub, 10077, 0, "ignored");
        assertEquals("请稍候", ShadowToast.getTextOfLatestToast());
        assertTrue(results.got.isEmpty());

        // 2010 and 2020 end the flow from a dialog that only its button closes, whatever `what` is.
        send(hub, 10081, 2010, "订单已关闭");
        AlertDialog closed = dialogSaying("订单已关闭");
        // The dialog cannot be dismissed by back or by touch, so the result is reported only
        // through its button.
        assertFalse(shadowOf(closed).isCancelable());
        confirm(closed);
        assertEquals("2010||订单已关闭", results.last());

        // what 20094 cancels with code 4 and finishes the cashier, without needing any text.
        send(hub, 20094, 0, null);
        assertEquals("4||", results.last());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void specialCodesAskRefreshOrWait() {
        PayHubActivity hub = openCashier("1001", "cporderid=R2&waresname=gold&price=600", results);
        ViewGroup payList = (ViewGroup) hub.findViewById(R.id.ll_pay_list);
        // The list is emptied first so the refresh triggered by 6903 can be counted: it rebuilds
        // exactly one child.
        payList.removeAllViews();
        send(hub, 10101, 6903, "待确认");
        assertEquals(1, payList.getChildCount());
        // 6410 waits: it produces no toast and no result.
        send(hub, 10095, 6410, "处理中");
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(results.got.isEmpty());

        send(hub, 10095, 6420, "订单不存在");
        // 6420 ends the flow through the same button-only dialog.
        confirm(dialogSaying("订单不存在"));
        assertEquals("6420||订单不存在", results.last());
    }
}
