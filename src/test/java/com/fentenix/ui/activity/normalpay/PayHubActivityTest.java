/*
 * Runs the cashier screen end to end against FenteNixServer. It covers what the screen shows for
 * an order, its banner and notice link, paying and cancelling, the voucher-card checks, the
 * binding offer for an order tied to a user, and the agreement page. Each test opens a fresh
 * cashier through PayFlow.openCashier and reads results from its own Results.
 */
package com.fentenix.ui.activity.normalpay;

import static com.fentenix.PayFlow.await;
import static com.fentenix.PayFlow.dialogSaying;
import static com.fentenix.PayFlow.openCashier;
import static com.fentenix.PayFlow.payList;
import static com.fentenix.PayFlow.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.fentenix.PayFlow.Results;
import com.fentenix.ui.activity.ServiceCenterActivity;
import com.welsalia.merchant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.FenteNixServer;

@RunWith(RobolectricTestRunner.class)
public class PayHubActivityTest {

    private final Results results = new Results();

    @Test
    public void cashierShowsTheOrderAndPaysAPaidOrder() {
        // The ware name arrives percent-encoded and is shown decoded as 100金币, and a price of 600
        // is shown as 6.00, one hundredth of the price.
        PayHubActivity hub = openCashier("1001", "cporderid=H1&waresname=100%E9%87%91%E5%B8%81&price=600", results);
        String shown = texts(hub.getWindow().getDecorView());
        assertTrue(shown, shown.contains("100金币\n6.00\n") && shown.contains("6.00 元"));
        // The SDK pays 401, 403, 502 and 4; the card has its button, the SMS types are left out.
        assertEquals("支付宝\n推荐\n微信支付\n财付通\n立减0.30元\n银联卡\n支持信用卡、储蓄卡\n", texts(payList(hub)));

        // The banner is shown at first, and its close button hides it with GONE, not INVISIBLE.
        assertEquals(View.VISIBLE, hub.findViewById(R.id.remoteImageView_layout).getVisibility());
        hub.findViewById(R.id.remoteImageView_close).performClick();
        assertEquals(View.GONE, hub.findViewById(R.id.remoteImageView_layout).getVisibility());
        hub.findViewById(R.id.tv_notice_aipay).performClick();
        // The notice opens through ACTION_VIEW at the pay server's notice page.
        Intent notice = shadowOf(hub).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, notice.getAction());
        assertEquals(System.getProperty("pay.server") + "/fentenix/notice", notice.getDataString());

        FenteNixServer.setPaid("H1");
        // With the order already paid, choosing the first method ends with code 0 and a 64-digit
        // hex sign, and the cashier finishes.
        payList(hub).performItemClick(null, 0, 0);
        await(() -> results.last() != null);
        assertTrue(results.last(), results.last().matches("0\\|[0-9a-f]{64}\\|"));
        assertTrue(hub.isFinishing());
    }

    @Test
    public void givingUpReportsCancel() {
        PayHubActivity hub = openCashier("1001", "cporderid=H2&waresname=gold&price=600", results);
        // Back asks for confirmation first; only the positive answer reports a cancel as code 2.
        hub.findViewById(R.id.rl_left_activity).performClick();
        dialogSaying("确认放弃购买商品？").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2||取消支付", results.last());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void cardButtonTellsWhyNoCardCanPay() {
        // A price of 20000 is over the largest card value; app 1002 instead has card payment
        // switched off, so the same button gives a different toast.
        PayHubActivity hub = openCashier("1001", "cporderid=H3&waresname=gold&price=20000", results);
        hub.findViewById(R.id.tv_use_voucher_card).performClick();
        assertEquals("支付金额超出最大面额，请购卡支付", ShadowToast.getTextOfLatestToast());
        hub = openCashier("1002", "cporderid=H4&waresname=gold&price=600", results);
        hub.findViewById(R.id.tv_use_voucher_card).performClick();
        assertEquals("商家未开通充值卡支付", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidOrderOfAnUnboundAccountOffersBinding() {
        // An order with an appuserid is paid, but the result is held back until the binding offer
        // is answered.
        PayHubActivity hub = openCashier("1001", "cporderid=H5&waresname=gold&price=600&appuserid=player5", results);
        FenteNixServer.setPaid("H5");
        payList(hub).performItemClick(null, 0, 0);
        await(() -> dialogSaying("现在绑定游戏账号，即可享受便捷安全的支付体验") != null);
        assertTrue(results.got.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting binds the account, shows the success toast and then reports the paid result.
        await(() -> results.last() != null);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertTrue(results.last(), results.last().matches("0\\|[0-9a-f]{64}\\|"));
    }

    @Test
    public void agreementOpensFromTheCashierAndClosesFromItsTitleBar() {
        PayHubActivity hub = openCashier("1001", "cporderid=H6&waresname=gold&price=600", results);
        hub.findViewById(R.id.tv_voucher_server).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        // The agreement page is built from the recorded Intent, shows its title and loads the
        // agreement URL from the pay server.
        ServiceCenterActivity page = Robolectric.buildActivity(ServiceCenterActivity.class, next).setup().get();
        assertEquals("神州付充值卡服务章程\n", texts(page.findViewById(R.id.title_bar)));
        assertEquals(System.getProperty("pay.server") + "/agpage/payAgreement.html",
                shadowOf((WebView) page.findViewById(R.id.aipay_service_view)).getLastLoadedUrl());
        // Its back button closes only the page; the cashier under it stays open.
        page.findViewById(R.id.title_bar_layout_back).performClick();
        assertTrue(page.isFinishing());
        assertFalse(hub.isFinishing());
    }
}
