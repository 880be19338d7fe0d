package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

final class PayResultCallback extends IRemoteServiceCallback$Stub
{
  private HeepayServiceHelper helper;

  PayResultCallback(HeepayServiceHelper paramHeepayServiceHelper)
  {
    this.helper = paramHeepayServiceHelper;
  }

  public final void startActivity(Bundle paramBundle)
  {
    try
    {
      Message localMessage = new Message();
      localMessage.what = HeepaySDKConstant.PAYRESULT_OVER;
      JSONObject localJSONObject = new JSONObject();
      int i = -2;
      String str1;
      if ((paramBundle.containsKey("token_id")) && (!TextUtils.isEmpty(str1 = paramBundle.getString("token_id"))))
        localJSONObject.put("token_id", str1);
      String str2;
      if ((paramBundle.containsKey("pay_amt")) && (!TextUtils.isEmpty(str2 = paramBundle.getString("pay_amt"))))
        localJSONObject.put("pay_amt", str2);
      String str3;
      if ((paramBundle.containsKey("total_amt")) && (!TextUtils.isEmpty(str3 = paramBundle.getString("total_amt"))))
        localJSONObject.put("total_amt", str3);
      String str4;
      if ((paramBundle.containsKey("third_status")) && (!TextUtils.isEmpty(str4 = paramBundle.getString("third_status"))))
        localJSONObject.put("third_status", str4);
      if (paramBundle.containsKey("status"))
      {
        i = paramBundle.getInt("status");
        localJSONObject.put("bill_status", i);
      }
      if ((i == 1) || (i == 0))
        localJSONObject.put("pay_type", paramBundle.getInt("pay_type"));
      localMessage.obj = localJSONObject.toString();
      this.helper.callbackHandler.sendMessage(localMessage);
      return;
    }
    catch (Exception localException)
    {
      Log.v("HeepayServiceHelper", localException.getMessage());
    }
  }
}
