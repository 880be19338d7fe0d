package com.welsalia.plugin.activity;

import com.welsalia.plugin.util.CommUtils;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.HttpRequester;
import com.welsalia.plugin.util.ResponseParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 银行列表异步请求任务
 */
class BankListTask implements Runnable {

    final WelsaliaPayActivity activity;

    BankListTask(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs off the UI thread. It writes welsaliaBankList and then posts 10002, or posts 10003 on a
     * null stream or any exception. The UI side reads the list only after the message arrives.
     */
    @Override
    public void run() {

        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("service_type", "mobile_pay_getgateway_channels");
            params.put("interface_version", "V3.0");
            params.put("signature", CommUtils.encrypt(activity.getBankListSource()));
            // Service type, version V3.0 and the encrypted source string are posted as utf-8
            // parameters.
            InputStream is = HttpRequester.post(AppConfig.baseUrl, params, "utf-8");
            if (is != null) {
                activity.welsaliaBankList = ResponseParser.parseChannelList(is);
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.BANK_LIST_SUCCESS);//获取银行列表完成
            } else {
                activity.handler.sendEmptyMessage(WelsaliaPayActivity.BANK_LIST_ERROR);//获取银行列表失败
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(WelsaliaPayActivity.BANK_LIST_ERROR);//获取银行列表失败
        }
    }//end run
}
