/*
 * Checks PayResultActivity. payIsSuccess "T" shows success, and any other value, or none at all,
 * shows failure. The return button, found by its exact label, starts the merchant screen with
 * trade status SUCCESS or FAILED. On success it also finishes the result screen and any plugin
 * screen still open. result builds the intent with all order extras and also sets the static
 * WelsaliaChannelActivity.ActivityName to the merchant screen.
 */
package com.welsalia.plugin.activity;

import static com.welsalia.plugin.activity.PluginFlow.find;
import static com.welsalia.plugin.activity.PluginFlow.orderXml;
import static com.welsalia.plugin.activity.PluginFlow.texts;
import static com.welsalia.plugin.activity.PluginFlow.touch;
import static com.welsalia.plugin.activity.PluginFlow.tradeStatus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.welsalia.merchant.MerchantPayResultActivity;
import com.welsalia.plugin.ResourceIds;
import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.DrawableUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest {

    private static PayResultActivity result(String payIsSuccess) {
        // Both the static field and the ActivityName extra point at MerchantPayResultActivity, so
        // the return target is set either way.
        WelsaliaChannelActivity.ActivityName = MerchantPayResultActivity.class.getName();
        Intent intent = new Intent().putExtra("payIsSuccess", payIsSuccess).putExtra("merchantname", "云途测试商户")
                .putExtra("payOrderNo", "R-1").putExtra("payOrderDate", "2024-05-01 12:00:00")
                .putExtra("payOrderAmount", "12.50").putExtra("ActivityName", MerchantPayResultActivity.class.getName());
        return Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
    }

    @Test
    public void successGoesBackToTheMerchantAndClosesThePlugin() throws Exception {
        Intent order = new Intent().putExtra("xml", orderXml("1001", "R-1"));
        // Keeps an earlier plugin screen open so the test can check that a successful return
        // closes it as well.
        BindMobileActivity earlier = Robolectric.buildActivity(BindMobileActivity.class, order).setup().get();
        PayResultActivity activity = result("T");
        String shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown, shown.contains("支付成功|商家名称：|云途测试商户|商家单号：|R-1|下单时间：|2024-05-01 12:00:00|订单金额：|12.50|"));

        // The label must match the displayed text character for character, or find locates
        // nothing.
        touch(find(activity.getWindow().getDecorView(), "返回商戶"), MotionEvent.ACTION_UP);
        Intent merchant = shadowOf(activity).getNextStartedActivity();
        assertEquals("SUCCESS", tradeStatus(merchant));
        MerchantPayResultActivity shows = Robolectric.buildActivity(MerchantPayResultActivity.class, merchant).setup().get();
        // The merchant screen shows the xml it received, the same reply the plugin sent.
        assertEquals(merchant.getStringExtra("xml"),
                ((TextView) shows.findViewById(ResourceIds.merchant_payResult)).getText().toString());
        assertTrue(activity.isFinishing());
        // Success closes the whole plugin, including screens opened before this one.
        assertTrue(earlier.isFinishing());
    }

    @Test
    public void failureIsShownAndSentAsFailed() throws Exception {
        PayResultActivity activity = result("F");
        // The failure heading comes right before the first order label, as success did.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("|支付失败|商家名称："));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back key alone does not close the result screen; the user must use the return
        // button.
        assertFalse(activity.isFinishing());

        touch(find(activity.getWindow().getDecorView(), "返回商戶"), MotionEvent.ACTION_UP);
        assertEquals("FAILED", tradeStatus(shadowOf(activity).getNextStartedActivity()));
    }

    @Test
    public void noResultIsShownAsFailure() {
        PayResultActivity activity = Robolectric.buildActivity(PayResultActivity.class, new Intent()).setup().get();
        // An intent without payIsSuccess is treated as a failure.
        assertTrue(texts(activity.getWindow().getDecorView()).contains("|支付失败|"));
    }

    @Test
    public void plainImagesKeepTheirSize() {
        PayResultActivity activity = result("T");
        // The logo loaded through DrawableUtils must keep its own width of 24 and not be rescaled.
        assertEquals(24, DrawableUtils.loadDrawable(activity.getResources(), PayResultActivity.class,
                Drawables.logoImage).getIntrinsicWidth());
    }
}
