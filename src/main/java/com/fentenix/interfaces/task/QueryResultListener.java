/*
 * Receives each answer to a pay-result query for one QueryPayResult and decides whether the query
 * ends or goes on. Success and final failures close the waiting prompt through dismissPD and then
 * report to the callback. Retryable codes go to promptRetry, which spends the owner's
 * remainingRetries by posting delayed handler message 2. When no retries are left, promptRetry
 * asks the user through a dialog whose buttons are ContinueQueryClickListener and
 * CancelQueryClickListener. The listener reads and changes remainingRetries and stopped on its
 * QueryPayResult, and removes that object's queued handler messages.
 */
package com.fentenix.interfaces.task;

import android.text.TextUtils;

import com.fentenix.net.NetworkCallback;
import com.fentenix.interfaces.callback.QueryPayResultCallback;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.response.ErrorRsp;
import com.fentenix.interfaces.network.protocol.response.QueryRsp;
import com.fentenix.ui.res.ResUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.ui.widget.ProgressDialog;
import com.fentenix.utils.Logger;

import org.json.JSONObject;

/**
 * Handles one query outcome: success, a retryable code, or a final failure.
 */
class QueryResultListener implements NetworkCallback {
    /**
     * Made in the constructor, and it shows itself there, so the waiting prompt is on screen from
     * the moment the listener exists; this class never recreates it after a dismiss.
     */
    private ProgressDialog progressDialog;
    final String prompt;
    final QueryPayResultCallback callback;
    final Integer requestTag;
    /**
     * Chooses only the dialog wording: payment result or recharge result.
     */
    final boolean isRecharge;
    final QueryPayResult payResult;

    QueryResultListener(QueryPayResult payResult, String prompt, QueryPayResultCallback callback, Integer requestTag, boolean isRecharge) {
        this.payResult = payResult;
        this.prompt = prompt;
        this.callback = callback;
        this.requestTag = requestTag;
        this.isRecharge = isRecharge;
        // ProgressDialog shows itself on construction, so creating this listener puts the prompt
        // on screen.
        this.progressDialog = new ProgressDialog(this.payResult.activity, this.prompt);
    }

    public void onPreExecute() {
        Logger.debug("onPreExecute");
    }

    public void onPostExeute(JSONObject result) {
        Logger.debug("onPostExeute");
        // A null result from decodeJson is kept as the -99 code below.
        QueryRsp response = (QueryRsp)Response.decodeJson(QueryRsp.class, result);
        // -99 marks a response that could not be decoded, and it is retried like a network error.
        int retCode = -99;
        if(response != null) {
            retCode = response.getmHeader().RetCode;
        }

        Logger.info("pay response.getRetCode() = " + retCode);
        if(retCode == ABSHeader.SUCCESS) {
            // dismissPD runs before the callback, so no queued resend can start another request
            // after success has been reported.
            this.dismissPD();
            if(this.callback != null) {
                this.callback.onQueryPayResultSuccess(response);
            }

        } else if(retCode == -2 || retCode == ABSHeader.RETCODE_NETWORK_EXCEPTION || retCode == -99 || retCode == 6900) {
            // Codes -2, the network-exception code, -99 and 6900 count as transient: the waiting
            // prompt stays up and the request is sent again.
            this.promptRetry();
        } else {
            this.dismissPD();
            // response is non-null here because a null response produces -99, which is handled
            // above.
            String msg = response.getmHeader().ErrMsg;
            // An empty or null ErrMsg is replaced by the network-unconnected string resource
            // before any callback sees it.
            if(TextUtils.isEmpty(msg)) {
                msg = ResUtils.getString(this.payResult.activity, "ipay_network_unconnent");
            }

            // 6420 passes an empty string as the third argument. 6903 and 6904 pass the decoded
            // response instead.
            if(retCode == 6420) {
                if(this.callback != null) {
                    this.callback.onQueryPayResultFail(retCode, msg, "");
                }

            } else if(retCode == 6903) {
                if(this.callback != null) {
                    this.callback.onQueryPayResultFail(retCode, msg, response);
                }

            } else if(retCode == 6904) {
                if(this.callback != null) {
                    this.callback.onQueryPayResultFail(retCode, msg, response);
                }

            } else {
                if(this.callback != null) {
                    this.callback.onQueryPayResultFail(retCode, msg);
                }

            }
        }
    }

    /**
     * A retry happens only when a callback is set; without one the error is dropped and querying
     * stops.
     */
    public void onError(JSONObject result) {
        ErrorRsp error = new ErrorRsp();
        error.bodyReadFrom(result);
        if(this.callback != null) {
            // Every onError counts as retryable, whatever its RetCode, and spends one retry.
            this.promptRetry();
        }

    }

    /**
     * Called on success and on final failures. It sets stopped and removes pending resend
     * messages, so no further request goes out.
     */
    public void dismissPD() {
        // isShowing guards the dismiss, because promptRetry may already have closed the prompt
        // before this runs.
        if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }

        this.payResult.stopped = true;
        if(this.payResult.handler != null) {
            this.payResult.handler.removeMessages(2);
        }

    }

    private void promptRetry() {
        // With maxRetries 3, the request is resent up to 3 times at 5000 ms intervals, four
        // requests in all, before the dialog appears.
        if(this.payResult.remainingRetries > 0) {
            // The count drops before the resend is posted. For example, with remainingRetries 1
            // this resend takes it to 0, and the next retryable answer shows the dialog.
            --this.payResult.remainingRetries;
            if(this.payResult.handler != null) {
                // Message 2 resends the request after retryDelayMs; it is the same message that
                // dismissPD removes.
                this.payResult.handler.sendEmptyMessageDelayed(2, this.payResult.retryDelayMs);
            }

        } else {
            // This path does not set stopped, and the dialog cannot be cancelled, so the user's
            // button choice decides what happens next.
            if(this.progressDialog != null && this.progressDialog.isShowing()) {
                // The waiting prompt is closed while the user decides, and nothing in this class
                // reopens it.
                this.progressDialog.dismiss();
            }

            CommonDialog.Builder builder = new CommonDialog.Builder(this.payResult.activity);
            // Cancel reports PAY_ING through this listener's callback; Continue restores the
            // owner's retry budget and posts message 3.
            builder.setTitle(ResUtils.getString(this.payResult.activity, "ipay_common_dialog_title")).setCancelable(false).setPositiveButton("继续查询", new ContinueQueryClickListener(this)).setNegativeButton("取消查询", new CancelQueryClickListener(this));
            // Only the message text depends on isRecharge; both versions ask whether to keep
            // querying.
            if(!this.isRecharge) {
                builder.setMessage("未查到支付结果，是否继续查询");
            } else {
                builder.setMessage("未查到充值结果，是否继续查询");
            }

            builder.show();
        }
    }
}
