/*
 * Robolectric tests of the quick-pay screen and of the bank-list and agreement screens it opens.
 * Where needed, a test first binds cards to a mobile number through WelsaliaGateway and then opens
 * the screen through payScreen. It drives the screen through views found by label text, by field
 * or by fixed numeric id, and runs the main looper until each answer arrives. Each test uses its
 * own order and mobile numbers, so cards bound or codes sent in one test are never read by
 * another.
 */
package com.welsalia.plugin.activity;

import static com.welsalia.plugin.activity.PluginFlow.await;
import static com.welsalia.plugin.activity.PluginFlow.dialogText;
import static com.welsalia.plugin.activity.PluginFlow.nextStarted;
import static com.welsalia.plugin.activity.PluginFlow.payScreen;
import static com.welsalia.plugin.activity.PluginFlow.quickPayOrder;
import static com.welsalia.plugin.activity.PluginFlow.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.welsalia.plugin.bean.Config;
import com.welsalia.plugin.bean.OrderItem;
import com.welsalia.plugin.util.AppConfig;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubServer;
import stubs.WelsaliaGateway;

@RunWith(RobolectricTestRunner.class)
public class WelsaliaPayActivityTest {

    @BeforeClass
    public static void server() {
        StubServer.shared();
    }

    /** The entry of the new-card row labelled label. */
    private static EditText entry(WelsaliaPayActivity activity, String label) {
        // The label's TextView leads to its row, and the entry is the first child of the row's
        // second child. A different row layout throws ClassCastException or NullPointerException
        // here.
        View row = (View) PluginFlow.find(activity.getWindow().getDecorView(), label).getParent();
        return (EditText) ((ViewGroup) ((ViewGroup) row).getChildAt(1)).getChildAt(0);
    }

    private static void fillNewCard(WelsaliaPayActivity activity, String cardNo, String expiry, String cvv, String id) {
        // The labels keep their padding spaces, because find matches whole texts exactly.
        entry(activity, "银行卡号").setText(cardNo);
        entry(activity, "有  效  期").setText(expiry);
        entry(activity, "C   V  V  2").setText(cvv);
        entry(activity, "姓        名").setText("张三");
        entry(activity, "身份证号").setText(id);
    }

    private static void pay(WelsaliaPayActivity activity, String code, String answer) {
        // The code is set first, then submit is touched with ACTION_DOWN. The method returns only
        // once a dialog shows answer and fails after 10 s otherwise.
        activity.edValidateCode.setText(code);
        touch(activity.btnSubmit, MotionEvent.ACTION_DOWN);
        await(() -> dialogText().contains(answer));
    }

    @Test
    public void boundCardSendsAndResendsTheCodeAndPaysOnceTheOrderIsPaid() {
        // Card type "1" is shown as a credit card name, and "0" as a debit one in the next test.
        WelsaliaGateway.bindCard("13900000001", "CMB", "6225880000000001", "1");
        WelsaliaPayActivity activity = payScreen("P-1", "13900000001");
        // Bind is true when the mobile number has a bound card, and the first bound card is
        // preselected.
        assertTrue(activity.Bind);
        assertEquals("招商银行信用卡", activity.txCardName.getText().toString());
        assertEquals("6225880000000001", activity.txSelect.getText().toString());
        assertTrue(PluginFlow.texts(activity.getWindow().getDecorView()).contains("下单时间：|2024-05-01 12:00:00|"));

        activity.txGetValidateCode.performClick();
        // isSendMsg turns true once the code has been sent. Waiting for the dialog to close as
        // well makes the empty dialogText below prove that no error was shown.
        await(() -> activity.isSendMsg && !activity.dialog.isShowing());
        assertEquals("", dialogText());
        // The first code is kept, to prove later that the resend replaced it.
        String first = WelsaliaGateway.smsCode("P-1");
        assertTrue(activity.txGetValidateCode.getText().toString().endsWith("秒后重发"));
        // Advancing the looper's clock by 61 s runs the whole countdown, which must end within
        // that time, so the button then offers a resend.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重发短信验证码", activity.txGetValidateCode.getText().toString());
        activity.txGetValidateCode.performClick();
        // The resend is awaited through welsaliaMobileMsgRepeatModel, because isSendMsg is still
        // true from the first send and would end the wait at once.
        await(() -> activity.welsaliaMobileMsgRepeatModel != null && !activity.dialog.isShowing());
        assertFalse(first.equals(WelsaliaGateway.smsCode("P-1")));
        assertTrue(activity.txGetValidateCode.getText().toString().endsWith("秒后重发"));

        // The old code is refused. The new code passes the code check, but the order is still
        // unpaid. Only after setPaid does submit open the result screen.
        pay(activity, first, "短信验证码错误");
        pay(activity, WelsaliaGateway.smsCode("P-1"), "订单未支付成功");
        WelsaliaGateway.setPaid("P-1");
        touch(activity.btnSubmit, MotionEvent.ACTION_DOWN);
        Intent result = nextStarted(activity);
        assertEquals(PayResultActivity.class.getName(), result.getComponent().getClassName());
        // The extras repeat the order from orderXml: its number, time and amount 12.50.
        assertEquals("T", result.getStringExtra("payIsSuccess"));
        assertEquals("P-1", result.getStringExtra("payOrderNo"));
        assertEquals("2024-05-01 12:00:00", result.getStringExtra("payOrderDate"));
        assertEquals("12.50", result.getStringExtra("payOrderAmount"));
        assertEquals("云途测试商户", result.getStringExtra("merchantname"));
    }

    @Test
    public void boundCardsArePickedFromTheListOrANewCardIsAdded() {
        WelsaliaGateway.bindCard("13900000002", "CMB", "6225880000000002", "1");
        WelsaliaGateway.bindCard("13900000002", "ICBC", "6222020000000002", "0");
        WelsaliaPayActivity activity = payScreen("P-2", "13900000002");
        // View 300001 opens a popup of bound cards when there are some, and the bank list when
        // there are none, as the next test shows.
        activity.findViewById(300001).performClick();
        assertTrue(activity.popupWindow.isShowing());
        // Position 1 picks the second bound card, the debit one.
        activity.listViewp.performItemClick(null, 1, 1);
        assertEquals("工商银行借记卡", activity.txCardName.getText().toString());
        assertEquals("6222020000000002", activity.txSelect.getText().toString());

        activity.findViewById(300001).performClick();
        // View 4000 in the popup adds a new card. It starts the bank list and clears Bind.
        activity.popupWindow.getContentView().findViewById(4000).performClick();
        assertEquals(BankCardListActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertFalse(activity.Bind);
    }

    @Test
    public void newCardPicksItsBankByCardTypeAndSendsTheCode() {
        WelsaliaPayActivity activity = payScreen("P-3", "13900000003");
        assertFalse(activity.Bind);
        // The card-number rows stay hidden until a bank is chosen.
        assertEquals(View.GONE, activity.layoutCardNo.getVisibility());
        activity.findViewById(300001).performClick();
        Intent list = nextStarted(activity);
        BankCardListActivity banks = Robolectric.buildActivity(BankCardListActivity.class, list).setup().get();
        // View 100003 switches the list to debit banks, as the next test also shows. Item 0 is
        // then the ICBC debit entry with channel 11.
        banks.findViewById(100003).performClick();
        banks.lvBankList.performItemClick(null, 0, 0);
        // The list returns result code 1, not RESULT_OK, and the same code is passed back to the
        // pay screen below.
        assertEquals(1, shadowOf(banks).getResultCode());
        Intent chosen = shadowOf(banks).getResultIntent();
        assertEquals("工商银行借记卡", chosen.getStringExtra("nameType"));
        assertEquals("ICBC", chosen.getStringExtra("bankCode"));
        assertEquals("11", chosen.getStringExtra("channelId"));

        // The bank list's result is delivered as the answer to the list intent that the pay screen
        // started.
        shadowOf(activity).receiveResult(list, 1, chosen);
        assertEquals(View.VISIBLE, activity.layoutCardNo.getVisibility());
        assertEquals("工商银行借记卡", activity.txSelect.getText().toString());
        fillNewCard(activity, "6222020000000003", "1230", "123", "11010119900101123X");
        activity.txGetValidateCode.performClick();
        await(() -> activity.isSendMsg && !activity.dialog.isShowing());
        // A new card also gets as far as the unpaid-order answer.
        pay(activity, WelsaliaGateway.smsCode("P-3"), "订单未支付成功");
    }

    @Test
    public void bankListWithoutCreditBanksShowsItsDebitBanks() {
        // A list with a single debit bank and no credit banks, so the debit view holds exactly one
        // name.
        OrderItem debit = new OrderItem();
        debit.setBankName("工商银行");
        debit.setCardType("0");
        Intent list = new Intent().putExtra("bankNameList", new ArrayList<OrderItem>(List.of(debit)));
        BankCardListActivity banks = Robolectric.buildActivity(BankCardListActivity.class, list).setup().get();
        banks.findViewById(100003).performClick();
        // The adapter's items are bank names given as plain strings.
        assertEquals("工商银行", banks.lvBankList.getAdapter().getItem(0));
    }

    @Test
    public void agreementOpensTheAgreementPage() {
        WelsaliaPayActivity activity = payScreen("P-4", "13900000004");
        PluginFlow.find(activity.getWindow().getDecorView(), "《云途快捷支付协议》").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        AgreeMentActivity agreement = Robolectric.buildActivity(AgreeMentActivity.class, next).setup().get();
        // The page is the first child of the content frame, and its second child must be the
        // WebView. The shadow records the last URL loaded into it.
        ViewGroup page = (ViewGroup) ((ViewGroup) agreement.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(AppConfig.AGREEMENT_URL, shadowOf((WebView) page.getChildAt(1)).getLastLoadedUrl());
    }

    @Test
    public void newCardEntriesAreCheckedBeforeTheCodeIsSent() {
        WelsaliaPayActivity activity = payScreen("P-5", "13900000005");
        // Each row holds a card number, expiry, CVV2, ID number and the expected message. Each
        // changes one entry of the valid set 6222020000000005, 1230, 123, 110101199001011234, so
        // only one check fails. For example, "1330" gives the expiry error.
        String[][] cases = {
                {"", "1230", "123", "110101199001011234", "银行卡号不能为空！"},
                {"0622202000", "1230", "123", "110101199001011234", "银行卡号格式不正确！"},
                {"6222020000000005", "1330", "123", "110101199001011234", "信用卡有效期格式不正确！"},
                {"6222020000000005", "1230", "", "110101199001011234", "cvv2码不能为空！"},
                {"6222020000000005", "1230", "123", "1101011990", "身份证号格式不正确！"}};
        for (String[] each : cases) {
            fillNewCard(activity, each[0], each[1], each[2], each[3]);
            activity.txGetValidateCode.performClick();
            // The message is read without waiting, so these checks must run before any request.
            assertTrue(each[4], dialogText().contains(each[4]));
        }
        // No code was sent for any of the refused entries.
        assertFalse(activity.isSendMsg);

        // Here a code is entered but no card is chosen on a screen with no bound cards. Submit
        // must refuse with the choose-bank message and leave no loading dialog.
        activity.edValidateCode.setText("123456");
        touch(activity.btnSubmit, MotionEvent.ACTION_DOWN);
        assertTrue(dialogText().contains("请选择支付银行"));
        assertFalse(activity.dialog.isShowing());
        // Forcing a card to be selected reaches the next check, where an empty code is refused.
        activity.isSelectCard = true;
        activity.edValidateCode.setText("");
        touch(activity.btnSubmit, MotionEvent.ACTION_DOWN);
        assertTrue(dialogText().contains("请输入正确的短信验证码"));
        assertFalse(activity.dialog.isShowing());
    }

    @Test
    public void refusalsShowTheGatewayTextAndForgedAnswersAreIllegal() {
        Intent order = quickPayOrder("P-6").setClass(RuntimeEnvironment.getApplication(), WelsaliaPayActivity.class)
                .putExtra("mobileNumber", "13900000006");
        // The token is overwritten after the order is made but before the pay screen starts. The
        // screen's first request must then get the order-invalid answer.
        AppConfig.token = "stale";
        Robolectric.buildActivity(WelsaliaPayActivity.class, order).setup();
        await(() -> dialogText().contains("订单不存在或已失效"));

        WelsaliaPayActivity activity = payScreen("P-7", "13900000007");
        AppConfig.token = "stale";
        // The click on view 100010 is made with the overwritten token and must get the same
        // refusal text.
        activity.findViewById(100010).performClick();
        await(() -> dialogText().contains("订单不存在或已失效"));

        // A success answer is built by hand. Its sign covers isSuccess, merchant code, order id,
        // order number and amount 12.50 joined together, "T1001W1P-712.50", while the answer
        // claims 0.01. judgePayResult must therefore call it illegal and start no screen.
        activity.payMsg = new Config();
        activity.payMsg.setIsSuccess("T");
        activity.payMsg.setMerchantCode("1001");
        activity.payMsg.setOrderId("W1");
        activity.payMsg.setOrderNo("P-7");
        activity.payMsg.setOrderAmount("0.01");
        activity.payMsg.setDigitalSign(WelsaliaGateway.sign("T1001W1P-712.50"));
        activity.judgePayResult();
        assertTrue(dialogText().contains("数据非法"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

}
