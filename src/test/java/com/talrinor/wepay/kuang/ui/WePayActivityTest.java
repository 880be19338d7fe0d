/*
 * Drives WePayActivity under Robolectric against the shared StubServer and checks both the pay
 * result the screen returns and the steps WePaySignServer logged for each trade. Every flow starts
 * the screen through WePay.pay from a host activity, fills EditTexts and presses the next button,
 * then calls await so server replies from worker threads reach the main looper. WePaySignServer
 * keeps its state across tests (signed cards, pay passwords, paid trades). Later flows therefore
 * sign a mobile's card with payWithNewCard first, and steps filters the shared request log by
 * trade number so one test's requests do not mix with another's.
 */
package com.talrinor.wepay.kuang.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talrinor.wepay.R;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.WePay;
import com.talrinor.wepay.WePayTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.StubServer;
import stubs.WePaySignServer;

@RunWith(RobolectricTestRunner.class)
public class WePayActivityTest {

    @BeforeClass
    public static void server() {
        // Starts or reuses the one server before any test, so every WePay call made by the screen
        // has a backend to answer it.
        StubServer.shared();
    }

    @Test
    public void newCardSignsBySmsAndEndsUnpaid() throws Exception {
        // W-1 is never marked paid, so a completed new-card sign flow still ends with UNPAID; the
        // four sign steps must come in exactly this order.
        assertEquals("UNPAID", payWithNewCard("W-1", "13800000001", "6222000000000001"));
        assertEquals(Arrays.asList("preSign", "signCard", "newCardSign", "smsSign"), steps("W-1"));
        // steps(null) keeps only requests without a merchantTradeNum, so the certificate request
        // is sent without a trade attached.
        assertTrue(steps(null).contains("certificate"));
    }

    @Test
    public void boundCardPaysByPasswordAfterAWrongOne() throws Exception {
        // Signs this mobile's card first, so the W-3 flow finds a bound card and goes straight to
        // the code field, logged as bindBankCard instead of signCard.
        payWithNewCard("W-2", "13800000002", "6222000000000002");
        WePaySignServer.setPayPassword("13800000002", "246810");
        WePaySignServer.setPaid("W-3");
        WePayActivity screen = open(WePayTest.trade("W-3", "13800000002"));
        await(() -> shown(screen, R.id.wepay_code));
        // The wrong password must produce the error toast and leave the screen open, so the second
        // attempt can follow; each attempt is logged as its own payPwdSign step.
        next(screen, R.id.wepay_code, "000000");
        await(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        next(screen, R.id.wepay_code, "246810");
        assertEquals("PAID", result(screen));
        assertEquals(Arrays.asList("preSign", "bindBankCard", "payPwdSign", "payPwdSign"), steps("W-3"));
    }

    @Test
    public void knownCardBySmsThenPayPasswordCheck() throws Exception {
        payWithNewCard("W-4", "13800000004", "6222000000000004");
        WePaySignServer.setPayPassword("13800000004", "135790");
        // A trade with no mobile leaves the mobile field for the user; because payWithNewCard
        // already signed this card, the flow skips the id card and name and goes to the SMS code.
        WePayActivity screen = open(WePayTest.trade("W-5", null));
        await(() -> shown(screen, R.id.wepay_card_num));
        ((EditText) screen.findViewById(R.id.wepay_mobile)).setText("13800000004");
        next(screen, R.id.wepay_card_num, "6222000000000004");
        await(() -> shown(screen, R.id.wepay_code));
        next(screen, R.id.wepay_code, WePaySignServer.smsCode("13800000004"));
        // The code field being emptied is the sign that the SMS step finished and that the same
        // field now takes the pay password.
        await(() -> text(screen, R.id.wepay_code).isEmpty());
        next(screen, R.id.wepay_code, "135790");
        assertEquals("UNPAID", result(screen));
        assertEquals(Arrays.asList("preSign", "signCard", "cardSms"), steps("W-5"));
        List<Map<String, String>> requests = WePaySignServer.requests();
        // payPwdVerify is the last request logged overall but does not appear in steps("W-5"), so
        // it is not sent with W-5 as its merchantTradeNum.
        assertEquals("payPwdVerify", requests.get(requests.size() - 1).get("step"));
    }

    /** Runs the screen through a new card's sign flow and returns its payResult. */
    private static String payWithNewCard(String tradeNum, String mobile, String cardNum) throws Exception {
        WePayActivity screen = open(WePayTest.trade(tradeNum, mobile));
        await(() -> shown(screen, R.id.wepay_card_num));
        // The trade's mobile must already be filled into the mobile field before the card number
        // is entered.
        assertEquals(mobile, text(screen, R.id.wepay_mobile));
        next(screen, R.id.wepay_card_num, cardNum);
        await(() -> shown(screen, R.id.wepay_id_card));
        ((EditText) screen.findViewById(R.id.wepay_id_card)).setText("110101199003071234");
        next(screen, R.id.wepay_user_name, "张三");
        await(() -> shown(screen, R.id.wepay_code));
        next(screen, R.id.wepay_code, WePaySignServer.smsCode(mobile));
        return result(screen);
    }

    private static WePayActivity open(TradeInfo trade) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // WePay.pay returns null here and only asks the host to start an activity; the started
        // intent is then used to build the real WePayActivity, because Robolectric does not launch
        // it on its own.
        assertNull(WePay.pay(host, trade, 1));
        return Robolectric.buildActivity(WePayActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static String result(WePayActivity screen) throws Exception {
        // The result is only read once the screen is finishing, and it must carry RESULT_OK with
        // the PAY_RESULT extra.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent().getStringExtra(WePay.PAY_RESULT);
    }

    private static void next(Activity screen, int input, String text) {
        ((EditText) screen.findViewById(input)).setText(text);
        screen.findViewById(R.id.wepay_next).performClick();
    }

    private static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity screen, int id) {
        return ((EditText) screen.findViewById(id)).getText().toString();
    }

    /** The steps the sign server got for a trade (null: those with no trade). */
    static List<String> steps(String tradeNum) {
        List<String> steps = new ArrayList<>();
        for (Map<String, String> request : WePaySignServer.requests()) {
            // A null tradeNum matches requests that have no merchantTradeNum; otherwise
            // tradeNum.equals is used, which also handles requests whose value is null.
            if (tradeNum == null ? request.get("merchantTradeNum") == null : tradeNum.equals(request.get("merchantTradeNum"))) {
                steps.add(request.get("step"));
            }
        }
        return steps;
    }

    /** Runs the main looper until the condition holds (the server answers on worker threads). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Makes up to 1000 rounds of a 10 ms sleep followed by a looper idle, about 10 s in all;
        // the sleep gives worker threads time to post, and idle runs what they posted. If the
        // condition is still false, the final assertTrue fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
