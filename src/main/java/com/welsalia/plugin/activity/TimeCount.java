/*
 * Countdown for the SMS-code button. Each tick disables txGetValidateCode and shows the whole
 * seconds left by integer division, so 59400 ms shows "59秒后重发". When the countdown finishes, the
 * button is clickable again with a resend label.
 */
package com.welsalia.plugin.activity;

import android.os.CountDownTimer;

/**
 * 点击获取短信验证码倒计时
 */
class TimeCount extends CountDownTimer {

    final WelsaliaPayActivity activity;

    public TimeCount(WelsaliaPayActivity activity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        this.activity = activity;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        activity.txGetValidateCode.setText("重发短信验证码");
        activity.txGetValidateCode.setClickable(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        activity.txGetValidateCode.setClickable(false);
        activity.txGetValidateCode.setText(millisUntilFinished / 1000 + "秒后重发");
    }
}
