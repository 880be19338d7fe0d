/*
 * Robolectric tests of the channel screen, which takes the merchant's order XML and the name of
 * the result screen from its intent. It then opens the order-message screen, hands over to
 * PayActivity, or shows a dialog. Each test starts the screen from start or from the merchant form
 * and waits for the asynchronous answer with nextStarted or await. It then checks the next
 * intent's extras or the dialog text. The shared server is started once, before any screen of the
 * class sends a request.
 */
package com.welsalia.plugin.activity;

import static com.welsalia.plugin.activity.PluginFlow.await;
import static com.welsalia.plugin.activity.PluginFlow.dialogText;
import static com.welsalia.plugin.activity.PluginFlow.nextStarted;
import static com.welsalia.plugin.activity.PluginFlow.orderXml;
import static com.welsalia.plugin.activity.PluginFlow.tradeStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.welsalia.merchant.MainActivity;
import com.welsalia.merchant.MerchantPayResultActivity;
import com.welsalia.plugin.ResourceIds;
import com.unionpay.uppay.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WelsaliaChannelActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /**
     * setup runs create, start and resume. The server's answer is not awaited here, so callers
     * wait for it themselves.
     */
    static WelsaliaChannelActivity start(String xml) {
        Intent intent = new Intent().putExtra("xml", xml)
                .putExtra("ActivityName", MerchantPayResultActivity.class.getName());
        return Robolectric.buildActivity(WelsaliaChannelActivity.class, intent).setup().get();
    }

    @Test
    public void orderFromTheFormOpensTheOrderMessageScreen() {
        MainActivity form = Robolectric.setupActivity(MainActivity.class);
        // fields and values are paired by index, so both arrays must keep the same length and
        // order.
        int[] fields = {ResourceIds.edt_merchantcode, ResourceIds.edt_notifyurl, ResourceIds.edt_version,
                ResourceIds.edt_orderno, ResourceIds.edt_ordertime, ResourceIds.edt_orderamount,
                ResourceIds.edt_productname};
        String[] values = {"1001", "http://127.0.0.1/notify", "V3.0", "F-1", "2024-05-01 12:00:00", "8", "茶叶"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) form.findViewById(fields[i])).setText(values[i]);
        }
        form.findViewById(ResourceIds.radioRSA).performClick();
        form.findViewById(ResourceIds.btn_submit).performClick();
        // The form starts the channel screen as soon as submit is pressed, so no wait is needed
        // here. The channel screen's own next start, by contrast, is awaited.
        Intent order = shadowOf(form).getNextStartedActivity();
        WelsaliaChannelActivity activity = Robolectric.buildActivity(WelsaliaChannelActivity.class, order).setup().get();

        Intent next = nextStarted(activity);
        assertEquals(OrderMessageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra("gateway_id"));
        assertEquals("云途测试商户", next.getStringExtra("merchantname"));
        assertNotNull(next.getStringExtra("token"));
        assertNotNull(next.getStringExtra("orderkey"));
        assertEquals(MerchantPayResultActivity.class.getName(), next.getStringExtra("ActivityName"));
        // The channel screen finishes itself once it has handed over.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unionPayResultGoesBackToTheMerchant() throws Exception {
        WelsaliaChannelActivity activity = start(orderXml("1002", "U-1"));
        Intent pay = nextStarted(activity);
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        // The tn itself is passed as the assertion message, so a failure shows the value.
        assertTrue(pay.getStringExtra("tn"), pay.getStringExtra("tn").matches("\\d{18}"));

        String[] results = {"success", "fail", "cancel"};
        String[] statuses = {"SUCCESS", "FAILED", "UNPAY"};
        // The same pay intent is answered three times. The mapping is success to SUCCESS, fail to
        // FAILED and cancel to UNPAY. Each handoff is taken off the queue, so the next pass reads
        // its own.
        for (int i = 0; i < results.length; i++) {
            shadowOf(activity).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("pay_result", results[i]));
            assertEquals(statuses[i], tradeStatus(shadowOf(activity).getNextStartedActivity()));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answerChangedAfterSigningIsRefused() {
        WelsaliaChannelActivity activity = start(orderXml("1001", "S-1"));
        nextStarted(activity);
        // After the real answer has arrived, the order key is overwritten and judgeChannel is run
        // again, so the check against the signed answer must fail and show the illegal-data
        // dialog.
        activity.channelModel.setOrderKey("forged");
        activity.judgeChannel();
        assertTrue(dialogText().contains("数据非法"));
    }

    @Test
    public void badOrdersAndGatewayRefusalsShowTheirDialog() {
        // The dialog is read without waiting for these four cases: null XML, mismatched tags, a
        // non-numeric amount and a blank version. So they must be refused before any answer from
        // the server.
        start(null);
        assertTrue(dialogText().contains("商家请求报文不能为空"));
        start("<welsalia><merchant_code>1001</order_no></welsalia>");
        assertTrue(dialogText().contains("商家请求报文格式有误"));
        start(orderXml("1001", "B-1").replace("12.50", "12.5x"));
        assertTrue(dialogText().contains("交易金额格式有误"));
        start(orderXml("1001", "B-2").replace("V3.0", " "));
        assertTrue(dialogText().contains("接口版本不能为空"));

        // An unknown merchant and merchant 1003 are refused only through the server's answer, so
        // these dialogs are awaited.
        start(orderXml("9999", "B-3"));
        await(() -> dialogText().contains("商家不存在"));
        WelsaliaChannelActivity activity = start(orderXml("1003", "B-4"));
        await(() -> dialogText().contains("业务配置有误，请联系业务人员"));
        // Pressing the dialog's confirm button must finish the screen.
        PluginFlow.confirmDialog();
        assertTrue(activity.isFinishing());
    }
}
