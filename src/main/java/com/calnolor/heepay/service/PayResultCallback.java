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
      int status = -2;
      String tokenId;
      if ((paramBundle.containsKey("token_id")) && (!TextUtils.isEmpty(tokenId = paramBundle.getString("token_id"))))
        localJSONObject.put("token_id", tokenId);
      String payAmt;
      if ((paramBundle.containsKey("pay_amt")) && (!TextUtils.isEmpty(payAmt = paramBundle.getString("pay_amt"))))
        localJSONObject.put("pay_amt", payAmt);
      String totalAmt;
      if ((paramBundle.containsKey("total_amt")) && (!TextUtils.isEmpty(totalAmt = paramBundle.getString("total_amt"))))
        localJSONObject.put("total_amt", totalAmt);
      String thirdStatus;
      if ((paramBundle.containsKey("third_status")) && (!TextUtils.isEmpty(thirdStatus = paramBundle.getString("third_status"))))
        localJSONObject.put("third_status", thirdStatus);
      if (paramBundle.containsKey("status"))
      {
        status = paramBundle.getInt("status");
        localJSONObject.put("bill_status", status);
      }
      if ((status == 1) || (status == 0))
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
