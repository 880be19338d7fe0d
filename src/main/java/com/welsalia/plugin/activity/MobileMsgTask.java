/*
 * Requests an SMS code in the background. It posts a mobile_pay_plus form to AppConfig.baseUrl
 * with an encrypted signature built from one of three activity sources. The parsed reply is stored
 * in welsaliaMobileMsgModel before the success message is sent, so judgeMobileMsgFrist reads it on
 * the handler side.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.util.CommUtils;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.HttpRequester;
import com.welsalia.plugin.util.ResponseParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取短信验证码和标识任务
 */
class MobileMsgTask implements Runnable {

    final WelsaliaPayActivity activity;

    MobileMsgTask(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    /**
     * Posts 100 after storing welsaliaMobileMsgModel, or 101 on a null stream or any exception.
     */
    @Override
    public void run() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("service_type", "mobile_pay_plus");
            params.put("interface_version", "V3.0");
            // Choosing the source: a bound card uses getMobileMsgSource, an unbound card whose
            // selectedCardType is "信用卡" uses the credit variant, and any other unbound card uses
            // the plain no-bind source. selectedCardType must be non-null when Bind is false.
            if (activity.Bind) {
                params.put("signature", CommUtils.encrypt(activity.getMobileMsgSource()));
            } else {
                if (!activity.Bind && activity.selectedCardType.equals("信用卡")) {
                    params.put("signature", CommUtils.encrypt(activity.getMobileMsgNoBindCreditSource()));
                } else {
                    params.put("signature", CommUtils.encrypt(activity.getMobileMsgNoBindSource()));
                }
            }
            InputStream is = HttpRequester.post(AppConfig.baseUrl, params, "utf-8");
            if (is != null) {
                activity.welsaliaMobileMsgModel = ResponseParser.parsePayToken(is);
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.MOBILEMSGFIRST_SUCCESS);// 已获取到短信验证码和验证码标识
            } else {
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.MOBILEMSGFIRST_ERROR);// 获取短信验证码失败
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(WelsaliaPayActivity.MOBILEMSGFIRST_ERROR);// 获取短信验证码失败
        }
    }//end run
}
