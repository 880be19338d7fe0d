/*
 * Carries one charge from form to server. charge builds the request fields into pending, and send
 * posts them on a worker thread and shows the answer on the UI thread. A successful junka order
 * keeps its order id and amount and checks for the Heepay service through the activity's handler.
 * junka_pay and queryJunkaResult then use those saved values. The calls must come in that order,
 * since junka_pay needs the helper and order that send created.
 */
package com.galnovio.sdk.pay.chargement;

import android.os.Bundle;

import com.calnolor.heepay.service.HeepaySDKConstant;
import com.calnolor.heepay.service.HeepayServiceHelper;
import com.galnovio.sdk.common.utils.ToastUtil;
import com.galnovio.sdk.uc.GfanUCenter;
import com.galnovio.sdk.uc.User;
import com.galnovio.sdk.uc.net.Api;

import org.json.JSONObject;

/**
 * The charge itself: the order goes to the server, whose answer is shown. A junka order is then
 * paid in the Heepay service (ChargeActivityHandler hears it), and its result is asked of the
 * server again.
 */
final class ChargeFlowHelper {
    ChargeActivity activity;
    private HeepayServiceHelper heepay;
    /** The fields (name, value, ...) of the charge to send. */
    private String[] pending;
    /** The junka order being paid, and its amount. */
    private String order;
    private String amount;

    ChargeFlowHelper(ChargeActivity pActivity) {
        activity = pActivity;
    }

    /**
     * Charges the screen's type with the form's fields (name, value, ...). An account that is not
     * complete is asked to complete first, except for junka.
     */
    void charge(String... pFields) {
        User user = activity.mPaymentInfo.getUser();
        // Four slots for the token and type pairs, then the form's fields: charge("amount", "10")
        // on type alipay gives token, its value, type, alipay, amount, 10.
        pending = new String[pFields.length + 4];
        pending[0] = "token";
        pending[1] = user.getToken();
        pending[2] = "type";
        pending[3] = activity.mType;
        System.arraycopy(pFields, 0, pending, 4, pFields.length);
        // The first field's value; both forms pass amount first, so this is the amount entered.
        amount = pFields[1];
        if (user.complete || "junka".equals(activity.mType)) {
            send();
        } else {
            // pending stays set, so resumeCharge can send the same fields once the account is
            // completed.
            GfanUCenter.completeAccount(activity, user, new ChargeFlowAccountCallback(this));
        }
    }

    /** Sends the pending charge to the server. */
    void send() {
        // Taken before the thread starts, so a newer charge cannot change the fields of one
        // already in flight.
        final String[] fields = pending;
        new Thread() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    answer = Api.post("recharge", fields);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty answer has no code, so optInt gives -1 and the user sees the
                    // default message.
                    answer = new JSONObject();
                }
                final JSONObject result = answer;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a junka order with code 0 goes on to Heepay; any other answer,
                        // success or failure, is shown as its message.
                        if (result.optInt("code", -1) == 0 && "junka".equals(activity.mType)) {
                            order = result.optString("order");
                            heepay = new HeepayServiceHelper(activity);
                            heepay.isHeepayServiceInstalled(activity.handler);
                        } else {
                            ToastUtil.showLong(activity, result.optString("message", "网络错误"));
                        }
                    }
                });
            }
        }.start();
    }

    /** Pays the junka order in the Heepay service, once it is installed. */
    void junka_pay() {
        Bundle payInfo = new Bundle();
        payInfo.putString("token_id", order);
        payInfo.putString("total_amt", amount);
        heepay.pay(payInfo, activity.handler, HeepaySDKConstant.REQUEST_PAY);
    }

    /** Asks the server whether the junka order arrived: the screen closes once it has. */
    void queryJunkaResult() {
        // Copied so the thread asks about the order that was current when the query started.
        final String queried = order;
        new Thread() {
            @Override
            public void run() {
                // Stays false when the call or the paid field fails, which shows the failure
                // dialog.
                boolean paid = false;
                try {
                    paid = Api.post("junka", "order", queried).getBoolean("paid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final boolean arrived = paid;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (arrived) {
                            ToastUtil.showLong(activity, "充值成功");
                            activity.handler.sendEmptyMessage(1000);
                        } else {
                            activity.showDialog(ChargeActivity.DIALOG_QUERY_FAILED);
                        }
                    }
                });
            }
        }.start();
    }
}
