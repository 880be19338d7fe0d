/*
 * Checks the input validation in WePay.pay. A complete TradeInfo is handed to WePayActivity for a
 * result, while each broken field makes pay return its own error text and start nothing. trade
 * builds the passing trade that other tests reuse and then change.
 */
package com.talrinor.wepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.talrinor.wepay.kuang.ui.WePayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class WePayTest {

    /** A trade that passes every check. */
    public static TradeInfo trade(String tradeNum, String mobile) {
        TradeInfo trade = new TradeInfo();
        trade.merchantSign = "c2lnbg==";
        trade.merchantMobile = mobile;
        trade.merchantNum = "M1001";
        trade.tradeNum = tradeNum;
        trade.tradeName = "会员月卡";
        trade.tradeTime = "2024-05-01 10:30:00";
        trade.tradeAmount = 1200;
        trade.currency = "CNY";
        trade.notifyUrl = "http://127.0.0.1:8800/notify";
        return trade;
    }

    @Test
    public void goodTradeOpensThePayScreenWithIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TradeInfo trade = trade("T-OK", "13912345678");
        // A null return means every check passed, and the request code is passed on to the started
        // activity.
        assertNull(WePay.pay(host, trade, 7));

        IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(WePayActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertEquals("T-OK", ((TradeInfo) started.intent.getSerializableExtra(WePay.TRADE_INFO)).tradeNum);
        // trade never set token or tradeDescription, and both read as empty strings after pay.
        assertEquals("", trade.token);
        assertEquals("", trade.tradeDescription);
    }

    @Test
    public void eachBrokenCheckReturnsItsOwnText() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        check(host, R.string.wepay_verify_merchantsign_error, t -> t.merchantSign = "");
        // A four-digit mobile fails, while the null mobile that check starts from passes.
        check(host, R.string.wepay_verify_mobile_error, t -> t.merchantMobile = "1234");
        check(host, R.string.wepay_verify_merchantnum_error, t -> t.merchantNum = null);
        check(host, R.string.wepay_verify_tradenum_error, t -> t.tradeNum = "");
        check(host, R.string.wepay_verify_tradename_error, t -> t.tradeName = "");
        check(host, R.string.wepay_verify_tradetime_error, t -> t.tradeTime = null);
        // A time not in the dashed form fails the same check as a missing one.
        check(host, R.string.wepay_verify_tradetime_error, t -> t.tradeTime = "2024/05/01");
        // An amount of zero fails its check.
        check(host, R.string.wepay_verify_tradeamount_error, t -> t.tradeAmount = 0);
        check(host, R.string.wepay_verify_currency_error, t -> t.currency = "");
        check(host, R.string.wepay_verify_notifyUrl_error, t -> t.notifyUrl = "");
        // No failed check started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    private static void check(Activity host, int text, Consumer<TradeInfo> breaks) {
        // Starts from a passing trade with no mobile, so only the broken field can fail.
        TradeInfo trade = trade("T-BAD", null);
        breaks.accept(trade);
        assertEquals(host.getString(text), WePay.pay(host, trade, 1));
    }
}
