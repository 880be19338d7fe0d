/*
 * Checks BindMobileActivity's mobile number check. Its next button responds to an ACTION_UP touch
 * sent through PluginFlow.touch. An empty or malformed number shows a toast and starts nothing; a
 * valid number starts WelsaliaPayActivity and passes on the number together with the orderkey from
 * the incoming intent.
 */
package com.welsalia.plugin.activity;

import static com.welsalia.plugin.activity.PluginFlow.orderXml;
import static com.welsalia.plugin.activity.PluginFlow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BindMobileActivityTest {

    @Test
    public void badNumbersAreRefusedAndAGoodOneOpensQuickPay() {
        Intent intent = new Intent().putExtra("xml", orderXml("1001", "N-1")).putExtra("gateway_id", "3")
                .putExtra("orderkey", "k1").putExtra("merchantname", "云途测试商户").putExtra("ActivityName", "a.B");
        BindMobileActivity activity = Robolectric.buildActivity(BindMobileActivity.class, intent).setup().get();

        // With the field still empty, the first touch must raise the empty-number toast.
        touch(activity.btnNext, MotionEvent.ACTION_UP);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        // This number has the right length but is still refused, so the check covers more than
        // length.
        activity.editText.setText("12800138000");
        touch(activity.btnNext, MotionEvent.ACTION_UP);
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        // Neither refusal may start the next screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.editText.setText("13800138000");
        touch(activity.btnNext, MotionEvent.ACTION_UP);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelsaliaPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13800138000", next.getStringExtra("mobileNumber"));
        // The orderkey from the incoming intent is passed on unchanged.
        assertEquals("k1", next.getStringExtra("orderkey"));
    }
}
