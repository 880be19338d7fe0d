/*
 * Turns the payment result Bundle sent by the remote service into a JSON string and posts it as
 * PAYRESULT_OVER to the helper's callbackHandler. String keys are copied only when present and
 * non-empty, and status is stored as bill_status.
 */
package com.calnolor.heepay.service;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

final class PayResultCallback extends IRemoteServiceCallback.Stub
{
  private HeepayServiceHelper helper;

  PayResultCallback(HeepayServiceHelper helper)
  {
    this.helper = helper;
  }

  public final void startActivity(Bundle bundle)
  {
    try
    {
      Message message = new Message();
      message.what = HeepaySDKConstant.PAYRESULT_OVER;
      JSONObject json = new JSONObject();
      // Default used when the bundle has no status; being neither 0 nor 1, it keeps pay_type out
      // of the JSON.
      int status = -2;
      String tokenId;
      if ((bundle.containsKey("token_id")) && (!TextUtils.isEmpty(tokenId = bundle.getString("token_id"))))
        json.put("token_id", tokenId);
      String payAmt;
      if ((bundle.containsKey("pay_amt")) && (!TextUtils.isEmpty(payAmt = bundle.getString("pay_amt"))))
        json.put("pay_amt", payAmt);
      String totalAmt;
      if ((bundle.containsKey("total_amt")) && (!TextUtils.isEmpty(totalAmt = bundle.getString("total_amt"))))
        json.put("total_amt", totalAmt);
      String thirdStatus;
      if ((bundle.containsKey("third_status")) && (!TextUtils.isEmpty(thirdStatus = bundle.getString("third_status"))))
        json.put("third_status", thirdStatus);
      if (bundle.containsKey("status"))
      {
        status = bundle.getInt("status");
        json.put("bill_status", status);
      }
      // Example: status 1 with pay_type 3 adds bill_status 1 and pay_type 3; status 2 adds only
      // bill_status. A missing pay_type reads as 0.
      if ((status == 1) || (status == 0))
        json.put("pay_type", bundle.getInt("pay_type"));
      message.obj = json.toString();
      this.helper.callbackHandler.sendMessage(message);
      return;
    }
    catch (Exception e)
    {
      // A null bundle or a JSON error ends here, and no message is sent.
      Log.v("HeepayServiceHelper", e.getMessage());
    }
  }
}
