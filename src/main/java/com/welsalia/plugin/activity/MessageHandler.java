/*
 * Turns the status codes posted by the background tasks into activity calls. Each success code
 * goes to its judge method, which reads the field that the task stored before posting. Each
 * failure code closes dialog if it exists and shows an error message. Only ERROR, the
 * merchant-sign failure, uses showDialog; the others use showDialogNoExit.
 */
package com.welsalia.plugin.activity;

import android.os.Handler;
import android.os.Message;

/**
 * 异步接收各种状态消息
 */
class MessageHandler extends Handler {

    final WelsaliaPayActivity activity;

    MessageHandler(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any code not listed below falls through and is ignored.
        switch (msg.what) {
            case WelsaliaPayActivity.SUCCESS: //已同步签约商户数据
                activity.judgeMobileSign();
                break;
            case WelsaliaPayActivity.MOBILEMSGFIRST_SUCCESS://已获取到短信验证码和验证码标识
                activity.judgeMobileMsgFrist();
                break;
            case WelsaliaPayActivity.MOBILEMSGFIRST_ERROR://获取短信验证码失败
                // dialog may be null here, so it is checked before dismiss.
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case WelsaliaPayActivity.MOBILEMSGFIRSTREPEAT_SUCCESS://重发获取到短信验证码和验证码标识
                activity.judgeMobileMsgRepeat();
                break;
            case WelsaliaPayActivity.MOBILEMSGFIRSTREPEAT_ERROR://重发获取短信验证码失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case WelsaliaPayActivity.PAY_SUCCESS://已获取支付验证结果
                activity.judgePayResult();
                break;
            case WelsaliaPayActivity.PAY_ERROR:// 请求订单支付结果数据获取失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case WelsaliaPayActivity.BANK_LIST_SUCCESS://已获取银行列表数据
                activity.judgeBankListResult();
                break;
            case WelsaliaPayActivity.BANK_LIST_ERROR:// 获取银行列表失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case WelsaliaPayActivity.ERROR:// 同步签约商户数据失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialog("数据获取失败，请稍后在试");
                break;
        }
    }
}
