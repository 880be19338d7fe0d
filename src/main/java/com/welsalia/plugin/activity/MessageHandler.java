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

    /**
     * Routes worker results by msg.what, on the looper of the thread that created this handler.
     * The codes are 1/0 from SignTask, 100/101 from MobileMsgTask, 102/103 from
     * MobileMsgRepeatTask, 1000/10001 from PayVerifyTask and 10002/10003 from BankListTask. Any
     * other code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: //已同步签约商户数据
                activity.judgeMobileSign();
                break;
            case 100://已获取到短信验证码和验证码标识
                activity.judgeMobileMsgFrist();
                break;
            case 101://获取短信验证码失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case 102://重发获取到短信验证码和验证码标识
                activity.judgeMobileMsgRepeat();
                break;
            case 103://重发获取短信验证码失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case 1000://已获取支付验证结果
                activity.judgePayResult();
                break;
            case 10001:// 请求订单支付结果数据获取失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            case 10002://已获取银行列表数据
                activity.judgeBankListResult();
                break;
            case 10003:// 获取银行列表失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialogNoExit("数据获取失败，请稍后在试");
                break;
            // Only this failure uses showDialog instead of showDialogNoExit. Every failure case
            // dismisses the progress dialog first.
            case 0:// 同步签约商户数据失败
                if (activity.dialog != null) {
                    activity.dialog.dismiss();
                }
                activity.showDialog("数据获取失败，请稍后在试");
                break;
        }
    }
}
