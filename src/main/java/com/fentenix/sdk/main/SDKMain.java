/*
 * Keeps one order at a time in a lazily created singleton. init parses the host's order string.
 * onPreCallPayHub then fills orderId, the fee, the filtered pay types, the account and the bind
 * state from the cashier response. startPay uses orderId to pay and then to query the result.
 * bulidPayInfo and startPay read orderId, which only readCashier sets, so the cashier step must
 * come first. Results reach the screen only through the Handler given to setHandler; without one
 * they are dropped, though isClick is still reset.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ADCache;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.interfaces.network.protocol.schemas.Feeinfo_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Open_Schema;
import com.fentenix.interfaces.network.protocol.schemas.Paytype_Schema;
import com.fentenix.interfaces.task.QueryPayResult;
import com.fentenix.net.NetworkCallback;
import com.fentenix.ui.activity.normalpay.PayHubActivity;
import com.fentenix.ui.res.ResUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the payment that FenteNix.startPay begins: asks the pay server for the order's cashier
 * data, opens PayHubActivity, pays the chosen pay type through the server's billing service,
 * queries the final result with QueryPayResult and posts the result messages (what, arg1 = code,
 * obj = text) that PayBaseActivity.ResultHandler routes.
 */
public class SDKMain {

    public static IPayResultCallback mPayResultCallback;
    /**
     * Lets one pay-type tap through at a time; every result message sets it again.
     */
    public static boolean isClick = true;

    /**
     * Created on the first getInstance call; the synchronized getter keeps two threads from making
     * two instances.
     */
    private static SDKMain instance;

    private Activity activity;
    /**
     * The host's order fields as decoded by init; they are sent as the body of the cashier
     * request.
     */
    private JSONObject order;
    private Handler handler;
    /**
     * Set only by readCashier, so it stays null until a cashier response has been read;
     * bulidPayInfo and the result query both use it.
     */
    private String orderId;
    /**
     * Null until a cashier response is read; AppInfo.isMemoryAbnormal treats null as lost order
     * state.
     */
    private Feeinfo_Schema curFeeInfo;
    /**
     * Final, so getmFilterPayType always hands out this one list; readCashier clears it and
     * refills it in place.
     */
    private final List<Paytype_Schema> filterPayType = new ArrayList<Paytype_Schema>();
    /**
     * Null when the cashier response had no Open object.
     */
    private Open_Schema openSchema;
    private String userStatus = "";
    /**
     * Cleared for each new cashier response, and set from the query's Sign when a payment
     * succeeds.
     */
    private String appRespSign = "";

    public static synchronized SDKMain getInstance() {
        if (instance == null) {
            instance = new SDKMain();
        }
        return instance;
    }

    /**
     * Takes a new order. paramUrl is the host's order string "key=value&..." with URL-encoded
     * values: cporderid, waresname, price (in fen) and, for a logged-in game account, appuserid.
     * A malformed escape throws IllegalArgumentException.
     */
    public void init(Activity activity, String appId, String paramUrl) {
        // LinkedHashMap keeps the fields in the order given; a repeated key keeps its first
        // position but takes the last value.
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (String pair : paramUrl.split("&")) {
            // Only the first '=' splits a pair. For example "a=b=c" gives a="b=c", and "price"
            // with no '=' becomes the key price with an empty value.
            int eq = pair.indexOf('=');
            // URLDecoder also turns '+' into a space, so a literal plus has to arrive as %2B.
            fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(eq < 0 ? "" : pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        this.activity = activity;
        this.order = new JSONObject(fields);
        // A new order reopens pay-type taps, even if a previous payment never posted a result.
        isClick = true;
    }

    /**
     * Fetches the order's cashier data and opens PayHubActivity (with extras, if any); a failure
     * goes to the host as PAY_ERROR.
     */
    public void onPreCallPayHub(final Bundle extras) {
        HttpReqTask.getInstance().send("cashier", order, new NetworkCallback() {
            @Override
            public void onPostExeute(JSONObject result) {
                Response rsp = Response.decodeJson(Response.class, result);
                try {
                    // A missing header or a non-success header is turned into a JSONException, so
                    // it takes the same path as a malformed body.
                    if (rsp == null || rsp.getmHeader().RetCode != ABSHeader.SUCCESS) {
                        throw new JSONException("cashier refused");
                    }
                    readCashier(result);
                } catch (JSONException e) {
                    // onError reads Err_Msg from the raw result, so a refused cashier shows the
                    // server's message whenever the server sent one.
                    onError(result);
                    return;
                }
                // Starts PayHubActivity from the activity stored by init, only after readCashier
                // has completed without an exception.
                Intent intent = new Intent(activity, PayHubActivity.class);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                activity.startActivity(intent);
            }

            @Override
            public void onError(JSONObject result) {
                String msg = result.optString(ABSHeader.Err_Msg);
                // The host's callback gets PAY_ERROR, an empty second argument and the message.
                CallbackUtil.getCallback().onPayResult(FenteNix.PAY_ERROR, "",
                        TextUtils.isEmpty(msg) ? ResUtils.getString(activity, "ipay_network_unconnent") : msg);
            }
        });
    }

    /**
     * Throws JSONException when OrderID, FeeInfo, FeeInfo.Price or PayTypes is missing, and stops
     * reading at that point; the other fields are optional.
     */
    private void readCashier(JSONObject json) throws JSONException {
        orderId = json.getString("OrderID");
        curFeeInfo = new Feeinfo_Schema();
        curFeeInfo.readFrom(json.getJSONObject("FeeInfo"));
        // Clearing first keeps the pay types of an earlier cashier response out of the list.
        filterPayType.clear();
        JSONArray payTypes = json.getJSONArray("PayTypes");
        for (int i = 0; i < payTypes.length(); i++) {
            Paytype_Schema schema = new Paytype_Schema();
            schema.readFrom(payTypes.getJSONObject(i));
            // Only the pay types that this SDK can pay are offered.
            if (Paytype_Schema.supportPaytype(schema.PayType)) {
                filterPayType.add(schema);
            }
        }
        // Cashier and ViewInfoCache are destroyed and then read from this response, so each of
        // them reflects this order.
        Cashier.destroy();
        Cashier.instance().readFrom(json);
        ViewInfoCache.destroy();
        ViewInfoCache.getInstance().readFrom(json);
        // The fallback of null is passed on when ADUrl is absent.
        ADCache.getInstance().setADUri(json.optString("ADUrl", null));
        String loginName = json.optString("LoginName");
        // optString gives an empty string for an absent LoginName, so both absent and empty names
        // clear the current account.
        AccountCacheHelper.getInstance().setCurAccount(loginName.isEmpty() ? null : new AccountCacheHelper.Account(loginName));
        userStatus = json.optString("UserStatus");
        // Reset first, so an order without Open does not keep the previous order's bind state.
        openSchema = null;
        if (json.has("Open")) {
            openSchema = new Open_Schema();
            openSchema.readFrom(json.getJSONObject("Open"));
        }
        // The sign comes only from a successful query, so a new cashier response clears it.
        appRespSign = "";
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Builds the pay request body from the orderId that readCashier set, the chosen pay type and
     * the price that Cashier computes for that type.
     */
    public JSONObject bulidPayInfo(Paytype_Schema schema) {
        Map<String, Object> payInfo = new HashMap<String, Object>();
        payInfo.put("OrderID", orderId);
        payInfo.put("PayType", schema.PayType);
        payInfo.put("Price", Cashier.instance().getFinalPay(schema));
        return new JSONObject(payInfo);
    }

    /**
     * Pays with the pay type of payInfo through the pay server's billing service, then queries the
     * final result. A refused payment is message 10095, a network failure 10091.
     */
    public void startPay(JSONObject payInfo, final Activity activity) {
        // PayType is captured before the request so that the query after a successful pay asks
        // about the same type; optInt gives 0 when it is missing.
        final int payType = payInfo.optInt("PayType");
        HttpReqTask.getInstance().send("pay", payInfo, new NetworkCallback() {
            @Override
            public void onPostExeute(JSONObject result) {
                Response rsp = Response.decodeJson(Response.class, result);
                // A body that cannot be decoded is reported like a network failure, as 10091.
                if (rsp == null) {
                    onError(result);
                } else if (rsp.getmHeader().RetCode != ABSHeader.SUCCESS) {
                    // arg1 carries the server's RetCode and obj carries its ErrMsg.
                    post(10095, rsp.getmHeader().RetCode, rsp.getmHeader().ErrMsg);
                } else {
                    // A new QueryPayResult is made for each payment, so each gets its own retry
                    // budget and reports through queryCallback.
                    new QueryPayResult(activity).queryPayResult(false, orderId, payType, queryCallback);
                }
            }

            @Override
            public void onError(JSONObject result) {
                // arg1 is always the network-exception code here, and obj holds the server's
                // Err_Msg when there is one.
                post(10091, ABSHeader.RETCODE_NETWORK_EXCEPTION, result.optString(ABSHeader.Err_Msg));
            }
        });
    }

    /**
     * Paid is message 10094 with code 0. A query that the user gave up (code PAY_ING) is 20094;
     * other failures are 10101 with their code.
     */
    private final QueryPayResultCallback queryCallback = new QueryPayResultCallback() {
        @Override
        public void onQueryPayResultSuccess(QueryRsp rsp) {
            // The Sign is stored before posting, so a handler that reads getAppRespSign on 10094
            // already sees it.
            appRespSign = rsp.Sign;
            post(10094, FenteNix.PAY_SUCCESS, "");
        }

        @Override
        public void onQueryPayResultFail(int code, String msg) {
            // For example, the PAY_ING that 取消查询 sends posts 20094; any other code posts 10101
            // with that code in arg1.
            post(code == FenteNix.PAY_ING ? 20094 : 10101, code, msg);
        }

        @Override
        public void onQueryPayResultFail(int code, String msg, Object detail) {
            // The detail, an empty string or the QueryRsp, is not forwarded, so 6420, 6903 and
            // 6904 reach the handler like any other failure.
            post(10101, code, msg);
        }
    };

    private void post(int what, int code, String text) {
        // isClick is reset before the null check, so taps reopen even when no handler is set.
        isClick = true;
        if (handler != null) {
            // obtainMessage sets what, arg1 = code, arg2 = 0 and obj = text; sendToTarget queues
            // the message on the handler's thread.
            handler.obtainMessage(what, code, 0, text).sendToTarget();
        }
    }

    public Open_Schema getOpenSchema() {
        // Null until a cashier response with an Open object is read, and again after a response
        // without one.
        return openSchema;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void bindingAccount(com.fentenix.http.NetworkCallback callback) {
        String loginName = AccountCacheHelper.getInstance().getCurAccount().getLoginName();
        // Sends only LoginName as the bind request; the answer goes straight to the caller's
        // callback, which is the http package's NetworkCallback type.
        HttpReqTask.getInstance().send("bind", new JSONObject(Collections.singletonMap("LoginName", loginName)), callback);
    }

    /**
     * The account is bound now: its open-platform state replaces the old one, so the bind prompt
     * is not shown again. oInfs, the accounts bound to it, the SDK does not show.
     */
    public void updateAccountBindList(Open_Schema open, JSONArray oInfs) {
        openSchema = open;
    }

    /**
     * Messages 10093 and 10106 carry a notice from the pay server for the user.
     */
    public void on512Call(Activity activity, String msg) {
        // LENGTH_LONG keeps the server's notice on screen longer than a short toast.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }

    public String getAppRespSign() {
        return appRespSign;
    }

    public Feeinfo_Schema getCurFeeInfo() {
        return curFeeInfo;
    }

    /**
     * Returns the list itself, so callers see readCashier's next refill.
     */
    public List getmFilterPayType() {
        return filterPayType;
    }
}
