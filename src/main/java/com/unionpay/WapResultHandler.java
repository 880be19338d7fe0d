/*
 * Parses a JSON result string, hands its resultCode and resultData to the activity through
 * finishWithResult, then reports to the optional callback: "0" with "success" when that completes,
 * otherwise "1" with the exception message.
 */
package com.unionpay;

import org.json.JSONObject;

final class WapResultHandler implements WapResultListener {
	final UPPayWapActivity activity;
	
	WapResultHandler(final UPPayWapActivity wapActivity) {
        super();
        this.activity = wapActivity;
    }
	
	@Override
	public final void onResult(String s, WapCallback wapcallback) {
		  try{
              // Text that is not valid JSON throws here, and the outer catch reports "1".
              JSONObject json = new JSONObject(s);
              String resultCode = "";String resultData = "";
              // A missing or non-string field reports failure "1" here and ends the call.
              try{
                  resultCode = (String)json.get("resultCode");
                  resultData = (String)json.get("resultData");
              }catch(Exception exception){
                  if(wapcallback != null){
                	  wapcallback.onCallback(UPPayWapActivity.buildResult("1",exception.getMessage(),null));
                  }
                  return;
              }
              // Success is reported only after this returns; if it throws, the outer catch sends
              // "1" instead.
              UPPayWapActivity.finishWithResult(activity, resultCode, resultData);
              if(wapcallback != null){
            	  wapcallback.onCallback(UPPayWapActivity.buildResult("0","success",null));
              }
          }catch(Exception e){
              if(wapcallback != null){
            	  wapcallback.onCallback(UPPayWapActivity.buildResult("1",e.getMessage(),null));
              }
          }
	}
}
