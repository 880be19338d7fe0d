package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class SubmitTouchListener implements OnTouchListener {

    final WelsaliaPayActivity activity;

    SubmitTouchListener(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    /**
     * Submission happens on ACTION_DOWN, once a bank is chosen and a code entered, and ACTION_UP
     * restores the normal colour. Every path returns false, so the touch is never consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (activity.ischeck == 1) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                v.setBackgroundColor(Color.parseColor("#0170D9"));
                activity.verifyCode = activity.clearBlank(activity.edValidateCode.getText().toString());
                if (!activity.isNetWorkConnected()) {
                    activity.showDialogNoExit("无法连接网络,请检查网络配置");
                    return false;
                }
                //未绑定卡且未选择银行时提示选择银行，否则检查验证码，再提交
                if (!activity.Bind && !activity.isSelectCard) {
                    activity.showDialogNoExit("请选择支付银行");
                } else {
                    if (WelsaliaBaseActivity.isNull(activity.verifyCode)) {
                        activity.showDialogNoExit("请输入正确的短信验证码");
                    } else {
                        activity.dialog.show();
                        activity.getMobilePay();//提交订单交易请求
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                v.setBackgroundColor(Color.parseColor("#258EE5"));
            }
        }
        return false;
    }// end onTouch
}
