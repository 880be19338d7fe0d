/*
 * Tests how OnlineSignService turns trades, cards and user input into requests to the stub sign
 * server, choosing the step by sign type and by which inputs are present. sent counts answers from
 * counter's notifier and compares the server's request log before and after, so each wrapped call
 * must give exactly one request and one answer on the main thread. Calls that should send nothing
 * are wrapped together with a preSign: a single new request whose step is preSign shows that the
 * others sent none.
 */
package com.talrinor.wepay.kuang.online;

import static com.talrinor.wepay.kuang.ui.WePayActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.talrinor.maframe.ResultNotifier;
import com.talrinor.wepay.TradeInfo;
import com.talrinor.wepay.WePayTest;
import com.talrinor.wepay.kuang.entity.BankCardDetail;
import com.talrinor.wepay.kuang.entity.BankCardInfo;
import com.talrinor.wepay.kuang.entity.CardVerifyInput;
import com.talrinor.wepay.kuang.ui.SignParams;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.StubServer;
import stubs.WePaySignServer;

@RunWith(RobolectricTestRunner.class)
public class OnlineSignServiceTest {

    private OnlineSignService service;
    private TradeInfo trade;
    private BankCardInfo info;
    private BankCardDetail detail;
    /**
     * Answers received so far; counter's notifier increments it, and sent waits for it to rise by
     * one.
     */
    private int answers;


    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    @Before
    public void setUp() {
        // Each test gets a fresh service, a passing trade with a token and merchantJdPin added, a
        // bound debit card, and card details.
        service = new OnlineSignService(RuntimeEnvironment.getApplication());
        trade = WePayTest.trade("S-1", "13700000000");
        trade.token = "TRADE-TOKEN";
        trade.merchantJdPin = "pin";
        info = new BankCardInfo();
        info.bankCardSource = "BOUND";
        info.bankCardId = "CARD-1";
        info.bankCardType = "DEBIT";
        detail = new BankCardDetail();
        detail.idCard = "110101199003071234";
        detail.bankCardNum = "6222000000000009";
        detail.bankName = "测试银行";
    }

    /** Counts answers; each must come on the main thread. */
    private <T> ResultNotifier<T> counter() {
        return new ResultNotifier<T>() {
            public void notifySuccess(T result) {
                // Success is counted just like failure, so tests wait only for an answer, not for
                // its kind.
                notifyFailure(0, null);
            }

            public void notifyFailure(int resultCode, String message) {
                assertTrue(Looper.myLooper() == Looper.getMainLooper());
                answers++;
            }
        };
    }

    /** Waits for the next answer and returns the request the server got for it. */
    private Map<String, String> sent(Runnable call) throws Exception {
        // The server's log is shared across tests, so the size before the call is the index of
        // this call's request.
        int before = WePaySignServer.requests().size();
        int expected = answers + 1;
        call.run();
        await(() -> answers == expected);
        List<Map<String, String>> requests = WePaySignServer.requests();
        // Exactly one new request is allowed, so a second request sent by the same block fails
        // here.
        assertEquals(before + 1, requests.size());
        return requests.get(before);
    }

    @Test
    public void preSignSendsTheMerchantBlock() throws Exception {
        Map<String, String> request = sent(() -> service.preSign(trade, counter()));
        assertEquals("preSign", request.get("step"));
        assertEquals("TRADE-TOKEN", request.get("merchantToken"));
        assertEquals("pin", request.get("merchantJdPin"));
        assertEquals("13700000000", request.get("merchantMobile"));
        assertEquals("M1001", request.get("merchantNum"));
        assertEquals("S-1", request.get("merchantTradeNum"));
        assertEquals("会员月卡", request.get("merchantTradeName"));
        assertEquals("2024-05-01 10:30:00", request.get("merchantTradeTime"));
        // The amount travels as its decimal text, so 1200 becomes "1200".
        assertEquals("1200", request.get("merchantTradeAmount"));
        assertEquals("CNY", request.get("merchantCurrency"));
        assertEquals("http://127.0.0.1:8800/notify", request.get("merchantNotifyUrl"));
    }

    @Test
    public void dispatchSignSendsTheRequestItsTypeNames() throws Exception {
        SignParams params = new SignParams();
        params.cardHolderMobile = "13700000001";
        params.bankCardNum = "6222000000000008";
        params.preSignSource = "SRC";
        params.backupHolderMobile = "13700000002";

        // PRESIGN with no card and no details sends signCard with SMS turned on.
        params.signType = "PRESIGN";
        Map<String, String> request = sent(() -> service.dispatchSign(params, null, null, trade, counter()));
        assertEquals("signCard", request.get("step"));
        assertEquals("true", request.get("uiUseSms"));
        assertEquals("6222000000000008", request.get("uiBankCardNum"));
        assertEquals("SRC", request.get("uiPreSignSource"));

        params.signType = "signByNewBankCard";
        // With a new-card type, the card number and bank name come from the details, not from the
        // params.
        request = sent(() -> service.redispatchSign(params, info, detail, trade, counter()));
        assertEquals("newCardSign", request.get("step"));
        assertEquals("6222000000000009", request.get("uiBankCardNum"));
        assertEquals("测试银行", request.get("uiCardBankName"));
        assertEquals("13700000002", request.get("backupHolderMobile"));
        assertEquals("SRC", request.get("uiPreSignSource"));

        params.signType = "signByBindBankCard";
        // The bound-card type sends the card id and holder mobile, and no CVV.
        request = sent(() -> service.dispatchSign(params, info, detail, trade, counter()));
        assertEquals("bindBankCard", request.get("step"));
        assertEquals("CARD-1", request.get("uiBankCardId"));
        assertEquals("13700000001", request.get("uiCardHolderMobile"));
        assertNull(request.get("uiBankCardCvv"));

        // An unknown type, or a new-card sign without its details, sends nothing.
        params.signType = "signByOther";
        service.dispatchSign(params, info, detail, trade, counter());
        params.signType = "signByNewBankCard";
        // Only the preSign may reach the server; a request from the new-card call would come first
        // and fail the step check.
        request = sent(() -> {
            service.dispatchSign(params, info, null, trade, counter());
            service.preSign(trade, counter());
        });
        assertEquals("preSign", request.get("step"));
    }

    @Test
    public void verifySmsCodePicksByCardAndInput() throws Exception {
        CardVerifyInput input = new CardVerifyInput();
        input.checkcode = "123456";
        input.payPwd = "246810";
        // With card details and a code the step is smsSign, which carries the holder's id number.
        Map<String, String> request = sent(() -> service.verifySmsCode("13700000001", info, "123", "1228", detail, input, trade, counter()));
        assertEquals("smsSign", request.get("step"));
        assertEquals("123456", request.get("uiSms"));
        assertEquals("110101199003071234", request.get("uiCardHolderIdCard"));

        // With no details but a password, payPwdSign sends the password, CVV and bound card id.
        request = sent(() -> service.verifySmsCode("13700000001", info, "123", "1228", null, input, trade, counter()));
        assertEquals("payPwdSign", request.get("step"));
        assertEquals("246810", request.get("uiPwd"));
        assertEquals("123", request.get("uiBankCardCvv"));
        assertEquals("CARD-1", request.get("uiBankCardId"));

        input.payPwd = "";
        // An empty password with a code falls back to cardSms.
        request = sent(() -> service.verifySmsCode("13700000001", info, null, null, null, input, trade, counter()));
        assertEquals("cardSms", request.get("step"));
        assertEquals("123456", request.get("uiSms"));

        // A new card with no code and no bound card, or a bound card with neither, sends nothing.
        CardVerifyInput password = new CardVerifyInput();
        password.payPwd = "246810";
        // Both calls lack what their step needs, so only the trailing preSign may be logged.
        request = sent(() -> {
            service.verifySmsCode("13700000001", null, null, null, detail, password, trade, counter());
            service.verifySmsCode("13700000001", info, null, null, null, new CardVerifyInput(), trade, counter());
            service.preSign(trade, counter());
        });
        assertEquals("preSign", request.get("step"));
    }

    @Test
    public void verifyPayPasswordPrefersTheGivenToken() throws Exception {
        // A non-empty check token becomes merchantToken and no trade number is sent; an empty one
        // falls back to the trade's token.
        Map<String, String> request = sent(() -> service.verifyPayPassword("13700000001", "CHECK-TOKEN", "137****0001", trade, "246810", counter()));
        assertEquals("payPwdVerify", request.get("step"));
        assertEquals("CHECK-TOKEN", request.get("merchantToken"));
        assertEquals("13700000001", request.get("uiMoblie"));
        assertEquals("137****0001", request.get("maskMobile"));
        assertNull(request.get("merchantTradeNum"));

        request = sent(() -> service.verifyPayPassword("13700000001", "", "137****0001", trade, "246810", counter()));
        assertEquals("TRADE-TOKEN", request.get("merchantToken"));
    }
}
