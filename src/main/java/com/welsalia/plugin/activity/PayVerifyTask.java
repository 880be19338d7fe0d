/*
 * Submits the payment for verification in the background. It posts mobile_pay_verify with a
 * signature from getMobilePaySource when Bind is set, otherwise from getMobileNoBindPaySource. The
 * parsed reply is stored in payMsg before PAY_SUCCESS is posted for judgePayResult. A null stream
 * or any exception posts PAY_ERROR instead.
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
 * 请求订单支付结果任务
 */
class PayVerifyTask implements Runnable {

    final WelsaliaPayActivity activity;

    PayVerifyTask(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("service_type", "mobile_pay_verify");
            params.put("interface_version", "V3.0");
            if (activity.Bind) {
                params.put("signature", CommUtils.encrypt(activity.getMobilePaySource()));
            } else {
                params.put("signature", CommUtils.encrypt(activity.getMobileNoBindPaySource()));
            }
            InputStream is = HttpRequester.post(AppConfig.baseUrl, params, "utf-8");
            if (is != null) {
                // The stream goes straight to the parser, and a parse failure is caught below and
                // reported as PAY_ERROR.
                activity.payMsg = ResponseParser.parseOrderResponse(is);
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.PAY_SUCCESS);//已获取支付验证结果
            } else {
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.PAY_ERROR);//请求订单支付结果数据获取失败
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(WelsaliaPayActivity.PAY_ERROR);//请求订单支付结果数据获取失败
        }
    }//end run
}
