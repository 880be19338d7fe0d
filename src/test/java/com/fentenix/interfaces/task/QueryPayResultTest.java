/*
 * Covers QueryPayResult, which asks the server for an order's payment state. It checks direct use
 * with a callback, how QueryResultListener maps each return code to a callback or a retry, and,
 * through the cashier, how many retries happen before the user is asked whether to keep querying.
 * Outcomes flattens each callback into a string so whole sequences can be compared at once.
 */
package com.fentenix.interfaces.task;

import static com.fentenix.PayFlow.await;
import static com.fentenix.PayFlow.dialogSaying;
import static com.fentenix.PayFlow.host;
import static com.fentenix.PayFlow.openCashier;
import static com.fentenix.PayFlow.payList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import com.fentenix.PayFlow.Results;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.ui.activity.normalpay.PayHubActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import stubs.FenteNixServer;

@RunWith(RobolectricTestRunner.class)
public class QueryPayResultTest {

    private static final String ASK_AGAIN = "未查到支付结果，是否继续查询";

    private static class Outcomes implements QueryPayResultCallback {
        final List<String> got = new ArrayList<String>();

        @Override
        public void onQueryPayResultSuccess(QueryRsp rsp) {
            got.add("paid");
        }

        @Override
        public void onQueryPayResultFail(int code, String msg) {
            got.add(code + " " + msg);
        }

        @Override
        public void onQueryPayResultFail(int code, String msg, Object detail) {
            // QueryRsp details print as rsp and anything else in quotes, so an empty detail shows
            // as ''.
            got.add(code + " " + msg + " " + (detail instanceof QueryRsp ? "rsp" : "'" + detail + "'"));
        }
    }

    @Test
    public void queryOfAnUnknownOrderFailsWithTheServersCode() {
        Activity host = host();
        FenteNix.init(host, "1001");
        Outcomes outcomes = new Outcomes();
        new QueryPayResult(host).queryPayResult(false, "FN-NONE", 1, outcomes);
        await(() -> !outcomes.got.isEmpty());
        // The server's code and message for an unknown order are passed on unchanged, with an
        // empty detail.
        assertEquals("[6420 订单不存在 '']", outcomes.got.toString());
    }

    @Test
    public void eachFailureCodeReachesItsCallback() throws Exception {
        Activity host = host();
        FenteNix.init(host, "1001");
        Outcomes outcomes = new Outcomes();
        QueryPayResult query = new QueryPayResult(host);
        QueryResultListener listener = new QueryResultListener(query, "正在查询支付结果...", outcomes, 1, false);
        // An unreadable RetCode and -2 produce no callback; after -2, one retry remains and
        // message 2 is queued on the query's handler for it.
        listener.onPostExeute(new JSONObject("{RetCode:'undecodable'}"));
        listener.onPostExeute(new JSONObject("{RetCode:-2}"));
        assertEquals(1, query.remainingRetries);
        assertTrue(query.handler.hasMessages(2));

        listener.onPostExeute(new JSONObject("{RetCode:6903,ErrMsg:'a'}"));
        listener.onPostExeute(new JSONObject("{RetCode:6904,ErrMsg:'b'}"));
        listener.onPostExeute(new JSONObject("{RetCode:6420,ErrMsg:'c'}"));
        // 7000 carries no ErrMsg and gets the generic network-failure text through the
        // two-argument callback; 0 reports success and leaves the query stopped.
        listener.onPostExeute(new JSONObject("{RetCode:7000}"));
        listener.onPostExeute(new JSONObject("{RetCode:0}"));
        assertEquals("[6903 a rsp, 6904 b rsp, 6420 c '', 7000 网络连接失败，请检查网络后重试, paid]", outcomes.got.toString());
        assertTrue(query.stopped);
    }

    @Test
    public void unpaidOrderIsAskedThreeTimesMoreThenAgainOnRequest() {
        Results results = new Results();
        PayHubActivity hub = openCashier("1001", "cporderid=Q1&waresname=gold&price=600", results);
        // Choosing the second payment method starts the query for the still-unpaid order.
        payList(hub).performItemClick(null, 1, 0);
        await(() -> dialogSaying(ASK_AGAIN) != null);
        // Four queries, the first plus three retries, happen before the dialog asks whether to
        // continue.
        assertEquals(4, FenteNixServer.queries("Q1"));
        FenteNixServer.setPaid("Q1");
        // The order is marked paid before confirming, so the single extra query finds it.
        dialogSaying(ASK_AGAIN).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> results.last() != null);
        assertEquals(5, FenteNixServer.queries("Q1"));
        // Success reports code 0 with a 64-digit hex sign and empty info.
        assertTrue(results.last(), results.last().matches("0\\|[0-9a-f]{64}\\|"));
    }

    @Test
    public void givingUpTheQueryLeavesThePaymentPending() {
        Results results = new Results();
        PayHubActivity hub = openCashier("1001", "cporderid=Q2&waresname=gold&price=600", results);
        payList(hub).performItemClick(null, 0, 0);
        await(() -> dialogSaying(ASK_AGAIN) != null);
        // Declining stops the querying and reports code 4 with an empty sign and empty info.
        dialogSaying(ASK_AGAIN).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("4||", results.last());
    }
}
