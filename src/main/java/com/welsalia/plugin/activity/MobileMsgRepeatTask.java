/*
 * Fetches a resent verification code on a worker thread and reports back through the activity's
 * handler. It builds a signed parameter map, posts it to the configured base URL, and parses the
 * reply into a field on the activity. Only then does it signal the UI side, which should read that
 * field after the message arrives.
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
 * 重发短信验证码和标识任务
 */
class MobileMsgRepeatTask implements Runnable {

    final WelsaliaPayActivity activity;

    MobileMsgRepeatTask(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    /**
     * Resend path: getMobileMsgSourceRepeat is used whatever Bind is. It posts 102 after storing
     * welsaliaMobileMsgRepeatModel, or 103 on failure.
     */
    @Override
    public void run() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("service_type", "mobile_pay_getcode");
            params.put("interface_version", "V3.0");
            // If building or encrypting the source throws, the catch below reports it the same way
            // as a network failure.
            params.put("signature", CommUtils.encrypt(activity.getMobileMsgSourceRepeat()));
            InputStream is = HttpRequester.post(AppConfig.baseUrl, params, "utf-8");
            if (is != null) {
                // The model is stored before the message is sent, so the handler sees the new
                // value.
                activity.welsaliaMobileMsgRepeatModel = ResponseParser.parseTokenResponse(is);
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.MOBILEMSGFIRSTREPEAT_SUCCESS);//获取到短信验证码和验证码标识
            } else {
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.MOBILEMSGFIRSTREPEAT_ERROR);//获取短信验证码失败
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(WelsaliaPayActivity.MOBILEMSGFIRSTREPEAT_ERROR);//获取短信验证码失败
        }
    }//end run
}
