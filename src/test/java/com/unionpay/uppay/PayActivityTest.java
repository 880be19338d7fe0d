/*
 * Drives PayActivity, which loads an order by tn from UnionPayBackend and builds its page in code
 * as the first child of the content view: order text, card selector container and pay button. page
 * waits until all three children exist; pay presses the button and reads pay_result once the
 * screen is finishing. Whether the backend has marked the tn paid decides between success and
 * fail.
 */
package com.unionpay.uppay;

import static com.unionpay.UPPayAssistExTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.StubServer;
import stubs.UnionPayBackend;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /** The pay screen for the tn, once its page shows the order (text, selector row, pay button). */
    private static ViewGroup page(PayActivity activity) throws InterruptedException {
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Three children are the sign that the order has loaded; until then the page holds fewer.
        await(() -> page.getChildCount() == 3);
        return page;
    }

    private static String pay(String tn) throws InterruptedException {
        PayActivity activity = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("tn", tn).putExtra("mode", "00")).setup().get();
        page(activity).getChildAt(2).performClick();
        await(activity::isFinishing);
        return shadowOf(activity).getResultIntent().getStringExtra("pay_result");
    }

    @Test
    public void showsTheOrderLetsTheUserChooseACardAndPays() throws Exception {
        String tn = UnionPayBackend.newOrder("银联测试商户", "12.50");
        PayActivity activity = Robolectric.buildActivity(PayActivity.class,
                new Intent().putExtra("tn", tn).putExtra("mode", "00")).setup().get();
        ViewGroup page = page(activity);
        String order = ((TextView) page.getChildAt(0)).getText().toString();
        assertTrue(order, order.contains("银联测试商户") && order.contains(tn) && order.contains("12.50"));

        // The selector row is the first child of the second page child; clicking it opens a
        // PopupWindow whose first child is the ListView of cards.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.getChildAt(1)).getChildAt(0);
        row.performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        shadowOf(list).performItemClick(2);
        // After item 2 is picked, the row's second child must show that card's bank name.
        assertTrue(((TextView) row.getChildAt(1)).getText().toString().contains("招商银行"));

        page.getChildAt(2).performClick();
        await(activity::isFinishing);
        // The order was never marked paid, so paying ends in fail.
        assertEquals("fail", shadowOf(activity).getResultIntent().getStringExtra("pay_result"));
    }

    @Test
    public void aPaidTnEndsInSuccessAnUnknownOneCannotBePaid() throws Exception {
        String tn = UnionPayBackend.newOrder("银联测试商户", "1.00");
        // Marking the order paid in advance makes the same pay path end in success.
        UnionPayBackend.setPaid(tn);
        assertEquals("success", pay(tn));

        // Tn 999 has no order and no mode extra is given; the first text shows the not-found
        // message, and going back returns cancel.
        PayActivity unknown = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("tn", "999")).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) unknown.findViewById(android.R.id.content)).getChildAt(0);
        await(() -> ((TextView) page.getChildAt(0)).getText().toString().equals("订单不存在"));
        unknown.onBackPressed();
        assertEquals("cancel", shadowOf(unknown).getResultIntent().getStringExtra("pay_result"));
    }
}
