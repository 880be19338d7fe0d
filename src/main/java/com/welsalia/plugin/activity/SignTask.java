/*
 * Fetches the merchant sign data: it posts mobile_pay_getSign with the encrypted getSource string
 * and stores the parsed reply in mobileSignModel. It then posts SUCCESS, so the handler calls
 * judgeMobileSign. A null stream or any exception posts ERROR, which the handler reports with
 * showDialog rather than showDialogNoExit.
 */
package com.welsalia.plugin.activity;

import com.welsalia.plugin.util.CommUtils;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.HttpRequester;
import com.welsalia.plugin.util.ResponseParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

class SignTask implements Runnable {

    final WelsaliaPayActivity activity;

    SignTask(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("service_type", "mobile_pay_getSign");
            params.put("interface_version", "V3.0");
            params.put("signature", CommUtils.encrypt(activity.getSource()));
            InputStream is = HttpRequester.post(AppConfig.baseUrl, params, "utf-8");
			if (is != null) {
				activity.mobileSignModel = ResponseParser.parseBankList(is);// 同步签约商户数据
				activity.handler.sendEmptyMessage(WelsaliaPayActivity.SUCCESS);// 同步签约商户数据完成
			} else {
				activity.handler.sendEmptyMessage(WelsaliaPayActivity.ERROR);// 同步签约商户数据失败
			}
        } catch (Exception e) {
            e.printStackTrace();
            activity.handler.sendEmptyMessage(WelsaliaPayActivity.ERROR);//同步签约商户数据失败
        }
    }
}
