/*
 * Base class for payment screens. It receives SDKMain's result messages through a ResultHandler,
 * which is handed to SDKMain in onCreate and again in onResume, so the latest resumed screen gets
 * the messages. Each message is routed first by its arg1 code, then by its what value, into error
 * dialogs, ErrorWrapper, refreshes or the end of the flow. The flow ends through
 * finishFullPyaHubAndCallBack, which may first show an account-binding prompt. It then calls
 * finishAndCallBack, which closes every SDK activity, clears the caches and invokes the callback
 * that FenteNix.startPay registered in CallbackUtil. Subclasses supply refresh, which runs after
 * any activity result, on resume when needRefresh is set, and for some messages.
 */
package com.fentenix.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fentenix.SdkConfig;
import com.fentenix.http.NetworkCallback;
import com.fentenix.stats.report.StatsReporter;
import com.fentenix.interfaces.activity.ActivityManager;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.interfaces.authentactor.AccountCacheHelper;
import com.fentenix.interfaces.bean.ViewInfoCache;
import com.fentenix.interfaces.bean.cashier.Cashier;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.confighelper.PreferencesHelper;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.interfaces.network.protocol.response.BindingAccountRsp;
import com.fentenix.sdk.main.FenteNix;
import com.fentenix.sdk.main.SDKMain;
import com.fentenix.ui.res.ResUtils;
import com.fentenix.ui.widget.CommonDialog;
import com.fentenix.utils.AppInfo;
import com.fentenix.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PayBaseActivity extends BaseActivity {
    private final String logTag = PayBaseActivity.class.getSimpleName();
    /**
     * Bound to the looper of the thread that constructs the activity, so handleMessage runs on
     * that thread.
     */
    protected ResultHandler handler = new ResultHandler(Looper.myLooper());
    private String payUrl = "";
    private boolean shouldFinish = false;
    /**
     * Read once at construction and read again in onCreate, so a callback registered in between is
     * picked up.
     */
    protected IPayResultCallback payCallback = CallbackUtil.getCallback();
    PreferencesHelper preferences ;

    // 刷新当前页面数据
    protected abstract void refresh();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //内存重启异常  返回
        if (AppInfo.isProcessRecreated(this)) {
            Logger.debug(logTag + "=======内存异常==========");
            return;
        }
        payCallback = CallbackUtil.getCallback();
        preferences = new PreferencesHelper(this);
        SDKMain.getInstance().setHandler(handler);
    }

    /**
     * Static, so it is shared by every screen: one screen sets it for message 10081, and whichever
     * screen resumes next refreshes and clears it.
     */
    private static boolean needRefresh = false;

    @Override
    protected void onResume() {
        super.onResume();
        SDKMain.getInstance().setHandler(handler);
        if (needRefresh) {
            refresh();
            needRefresh = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("requestCode:" + requestCode);
        // Refreshes after every returned activity, whatever the request and result codes are.
        refresh();
    }

    public void serviceCenter() {
        startActivity(new Intent(this, ServiceCenterActivity.class));
    }

    @Override
    protected void onDestroy() {
        // shouldFinish becomes true only after message 10094 arrives.
        if (shouldFinish) {
            payUrl = "";
        }
        super.onDestroy();
    }

    /**
     * 错误对话框
     *
     * @param errMsg
     */
    protected final void showErrorDialog(final String errMsg, final int code) {
        // The dialog cannot be cancelled, so the flow goes on only through the confirm button.
        // That button ends it with the given code as the result code, an empty info string and the
        // message.
        new CommonDialog.Builder(this)
                .setMessage(errMsg)
                .setTitle("提  示")
                .setCancelable(false)
                .setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishFullPyaHubAndCallBack(code, "", errMsg);
                    }
                })
                .show();
    }

    /**
     * 检查绑定
     * 未绑定时先弹出绑定提示框，然后完成支付回调
     * 点击取消，完成支付回调
     * 点击立即绑定，请求绑定接口，提示结果后完成支付回调
     */
    public void finishFullPyaHubAndCallBack(final int resultCode, final String resultInfo, final String msg) {
        // Logs the current account's login name, or null when no account is cached.
        Logger.debug("---------------" + (AccountCacheHelper.getInstance().getCurAccount() != null
                ? AccountCacheHelper.getInstance().getCurAccount().getLoginName() : null));
        // Each early branch finishes at once: when the schema is missing or Bind is not 0, when no
        // account is cached, or when the user status is neither "R" nor "T". The binding prompt
        // appears only when all of these pass and the account has not chosen to skip the prompt.
        if (SDKMain.getInstance().getOpenSchema() == null || SDKMain.getInstance().getOpenSchema().Bind != 0) {
            finishAndCallBack(resultCode, resultInfo, msg);
        } else if (AccountCacheHelper.getInstance().getCurAccount() == null) {
            finishAndCallBack(resultCode, resultInfo, msg);
        } else if (!SDKMain.getInstance().getUserStatus().equals("R") && !SDKMain.getInstance().getUserStatus().equals("T")) {
            finishAndCallBack(resultCode, resultInfo, msg);
        } else {
            // The "don't remind me" choice is stored per account. For example, login name "abc"
            // gives the key "CHECK_BOX_STATUS_abc".
            String checkBoxName = "CHECK_BOX_STATUS_" + AccountCacheHelper.getInstance().getCurAccount().getLoginName();
            boolean checkStatus = preferences.getBoolean(checkBoxName,false);
            if (checkStatus) {
                finishAndCallBack(resultCode, resultInfo, msg);
            } else {
                //是否提示
                final CommonDialog.Builder bind_builder = new CommonDialog.Builder(this);
                bind_builder.setCancelable(false);
                bind_builder.setCheckMesssageTips("不在提示");
                bind_builder.setTitle("支付成功");
                bind_builder.setMessage("现在绑定游戏账号，即可享受便捷安全的支付体验");
                // Both buttons save the checkbox state before anything else, so ticking it hides
                // the prompt for this account next time, whichever button is pressed.
                bind_builder.setNegativeButton("取  消", (dialog, which) -> {
                    boolean isCheckStat = bind_builder.getCheckStat();
                    preferences.put(checkBoxName, isCheckStat);
                    dialog.dismiss();
                    dialog.cancel();
                    finishAndCallBack(resultCode, resultInfo, msg);
                });

                bind_builder.setPositiveButton("立即绑定", (dialog, which) -> {
                    boolean isCheckStat = bind_builder.getCheckStat();
                    preferences.put(checkBoxName, isCheckStat);
                    dialog.dismiss();
                    dialog.cancel();
                    // Every path in this callback ends with finishAndCallBack using the original
                    // result values, so the payment result is delivered whether binding succeeds
                    // or fails.
                    SDKMain.getInstance().bindingAccount(new NetworkCallback() {

                        @Override
                        public void onPreExecute() {
                        }

                        @Override
                        public void onPostExeute(JSONObject t) {
                            Logger.debug("----bind----" + t);
                            BindingAccountRsp rsp = (BindingAccountRsp) BindingAccountRsp.decodeJson(BindingAccountRsp.class, t);
                            if (rsp != null && rsp.getmHeader() != null) {
                                // Success and code 3110 both refresh the cached bind list. Any
                                // other code only shows the server's message.
                                if (rsp.getmHeader().RetCode == ABSHeader.SUCCESS) {
                                    SDKMain.getInstance().updateAccountBindList(rsp.Open, rsp.OInfs);
                                    showToastAtCenter("绑定成功");
                                    finishAndCallBack(resultCode, resultInfo, msg);
                                } else if (rsp.getmHeader().RetCode == 3110) {
                                    SDKMain.getInstance().updateAccountBindList(rsp.Open, rsp.OInfs);
                                    showToastAtCenter(rsp.getmHeader().ErrMsg);
                                    finishAndCallBack(resultCode, resultInfo, msg);
                                } else {
                                    showToastAtCenter(rsp.getmHeader().ErrMsg);
                                    finishAndCallBack(resultCode, resultInfo, msg);
                                }

                            } else {
                                // A response that fails to decode, or has no header, is shown as
                                // the string resource for a network connection error.
                                showToastAtCenter(ResUtils.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent"));
                                finishAndCallBack(resultCode, resultInfo, msg);
                            }
                        }

                        @Override
                        public void onError(JSONObject errorParams) {
                            // errMsg starts empty, and a JSONException leaves it empty. RetCode is
                            // read, but its value is discarded. An empty message then falls back
                            // to the network-error string resource.
                            String errMsg = "";
                            try {
                                errMsg = errorParams.getString("ErrMsg");
                                errorParams.getInt("RetCode");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(errMsg))
                                errMsg = ResUtils.getString(SdkConfig.getInstance().getContext(), "ipay_network_unconnent");
                            showToastAtCenter(errMsg);
                            finishAndCallBack(resultCode, resultInfo, msg);
                        }

                        @Override
                        public void dismissPD() {
                        }
                    });
                });
                bind_builder.show();
            }
        }
    }

    /**
     * Order: pending statistics are flushed, every SDK activity is finished and the account, view
     * and cashier caches are cleared before the result goes to payCallback.
     */
    public void finishAndCallBack(int resultCode, String resultInfo, String msg) {
        StatsReporter.flush();
        ActivityManager.getInstance().finishAllActivity();
        AccountCacheHelper.getInstance().destroy();
        ViewInfoCache.destroy();
        Cashier.destroy();
        payCallback.onPayResult(resultCode, resultInfo, msg);
    }

    final class ResultHandler extends Handler {

        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 carries the result code, obj carries the message text, and the data bundle may
            // carry a "url".
            final int code = msg.arg1;
            final String errMsg = (String) msg.obj;
            Bundle data = msg.getData();
            // The stored url is replaced only by a non-empty value.
            if (data != null && !TextUtils.isEmpty(data.getString("url"))) {
                payUrl = data.getString("url");
            }
            // Codes 2020 and 2010 go to the error dialog whatever the what value is.
            if (code == 2020 || code == 2010) {
                showErrorDialog(errMsg, code);
                return;
            }
            switch (msg.what) {
                default: {
                    // For any unlisted what value, a code of 0 is ignored, and any other code goes
                    // to ErrorWrapper.
                    if (code != 0) {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
                    }
                    break;
                }

                // Both 10093 and 10106 pass the message to SDKMain.on512Call with this activity.
                case 10093:
                case 10106: {
                    SDKMain.getInstance().on512Call(PayBaseActivity.this, errMsg);
                    break;
                }

                case 10091:
                    ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
                    break;

                // Marks the next resumed screen for a refresh and also refreshes this one now. If
                // 10094 has already been seen, the flow ends with PAY_SUCCESS and the app response
                // sign.
                case 10081: {
                    needRefresh = true;
                    refresh();
                    if (shouldFinish) {
                        finishFullPyaHubAndCallBack(FenteNix.PAY_SUCCESS,
                                SDKMain.getInstance().getAppRespSign(), "");
                    }
                    break;
                }

                // Sets shouldFinish, so later 10081 or 10082 messages end with PAY_SUCCESS. It
                // then ends the flow, passing arg1 through unchanged as the result code.
                case 10094: {
                    shouldFinish = true;
                    finishFullPyaHubAndCallBack(code,
                            SDKMain.getInstance().getAppRespSign(), "");
                    break;
                }

                // Like 10081, but it does not set needRefresh, and if the flow is not finishing,
                // the code goes to ErrorWrapper.
                case 10082: {
                    refresh();
                    if (shouldFinish) {
                        finishFullPyaHubAndCallBack(FenteNix.PAY_SUCCESS,
                                SDKMain.getInstance().getAppRespSign(), "");
                    } else {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
                    }
                    break;
                }

                // Listed codes get their own handling in handleSpecialCode. For example, 6410
                // arrives there and does nothing. Any other code goes to ErrorWrapper.
                case 10095:
                    if (code == 123 || code == 6903
                            || code == 6420 || code == 6421
                            || code == 6251 || code == 6254 || code == 6252 || code == 6255 || code == 6253
                            || code == 338 || code == 339
                            || code == 6251 || code == 6254 || code == 6252 || code == 6255 || code == 6253
                            || code == 6410 || code == -1010 || code == 6411) {

                        handleSpecialCode(code, errMsg);
                    } else {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
                    }
                    break;

                case 20094:
                    // Result code 4 equals FenteNix.PAY_ING.
                    finishFullPyaHubAndCallBack(FenteNix.PAY_ING, "", "");
                    break;

                // Same routing as 10095, but the list also includes 9876 and 6900.
                case 10101:
                    if (code == 123 || code == 9876 || code == 6903
                            || code == 6420 || code == 6421 || code == 6900
                            || code == 6251 || code == 6254 || code == 6252 || code == 6255 || code == 6253
                            || code == 338 || code == 339
                            || code == 6251 || code == 6254 || code == 6252 || code == 6255 || code == 6253
                            || code == 6410 || code == -1010 || code == 6411) {

                        handleSpecialCode(code, errMsg);
                    } else {
                        ErrorWrapper.init(PayBaseActivity.this).onWrapper(code, errMsg);
                    }
                    break;
            }
        }
    }

    /**
     * 处理需要特殊提示的错误码
     *
     * @param code 错误码
     * @param errMsg 错误信息
     */
    private void handleSpecialCode(final int code, final String errMsg) {

        Logger.debug("handleSpecialCode()   code:" + code);
        Logger.debug("handleSpecialCode() errMsg:" + errMsg);

        // 350, 351, 6410 and 6411 do nothing, and 6903 only refreshes. Every label from 320 down
        // to 101 falls through to one dialog whose confirm button ends the flow with the code and
        // errMsg.
        switch (code) {
            case 350:
            case 6410:
                break;
            case 351:

            case 6411:
                break;

            case 6903:
                refresh();
                break;

            case 320:
            case 321:
            case 6420:
            case 6421:
            case 6251:
            case 6254:
            case 6252:
            case 6255:
            case 6253:
            case 6250:

            case 340:
            case 342:
            case 344:

            case 341:
            case 343:

            case 101:
                // There is no default label, so a code with no label here, such as 123, 338 or
                // -1010, leaves the switch with no action.
                new CommonDialog.Builder(this)
                        .setTitle("提示").setMessage(errMsg)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ends the flow before the dialog is dismissed. The code becomes
                                // the result code, with an empty info string.
                                finishFullPyaHubAndCallBack(code, "", errMsg);
                                dialog.dismiss();
                                dialog.cancel();
                            }
                        }).show();
        }

    }
}
