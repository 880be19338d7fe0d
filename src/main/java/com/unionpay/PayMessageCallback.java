/*
 * Handles two message codes posted for UPPayAssistEx, and both end in launchEntry with the shared
 * config list and index. Code 1001 reloads the saved configs first. Code 1002 reads msg.obj as a
 * JSON string, checks its Base64 configs against the sign, and stores them only on a match. Any
 * parse or check exception is printed and swallowed, so launchEntry still runs with whatever
 * configs are already in memory.
 */
package com.unionpay;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.unionpay.utils.HashUtils;
import com.unionpay.utils.JsonFieldUtils;
import com.unionpay.utils.UPUtils;

import org.json.JSONArray;
import org.json.JSONObject;

final class PayMessageCallback implements Handler.Callback {

	@Override
	public final boolean handleMessage(Message msg) {
		switch(msg.what){
	        case 1001:
	            UPPayAssistEx.loadSavedConfigs();
	            UPPayAssistEx.launchEntry(UPPayAssistEx.appContext, UPPayAssistEx.configList, UPPayAssistEx.configIndex);
	            break;
	        case 1002:
	            try {
	                if (msg.obj != null) {
	                    final JSONObject json = new JSONObject((String)msg.obj);
	                    final String sign = JsonFieldUtils.getString(json, "sign");
	                    int mode = 0;
	                    try{
	                        // A mode string that is not a number leaves mode at 0 instead of
	                        // dropping the message.
	                        mode = Integer.parseInt(UPPayAssistEx.mode);
	                    }catch(NumberFormatException ignored){}
	                    final String configs = new String(Base64.decode(json.getString("configs"), Base64.NO_WRAP));
	                    final String digest = UPUtils.digest(configs + UPPayAssistEx.orValue);
	                    // the configs are only stored when the sign matches their hash
	                    if (UPUtils.forConfig(mode, sign).equals(HashUtils.encode(digest))) {
	                        UPUtils.saveValue(UPPayAssistEx.appContext, (String)msg.obj, "configs");
	                        UPUtils.saveValue(UPPayAssistEx.appContext, UPPayAssistEx.mode, "mode");
	                        UPUtils.saveValue(UPPayAssistEx.appContext, UPPayAssistEx.orValue, "or");
	                        // After a launch has happened, the configs are still saved, but the
	                        // in-memory list is left unchanged.
	                        if(!UPPayAssistEx.launched){
	                            UPPayAssistEx.configList = UPPayAssistEx.sortConfigs(new JSONArray(configs), "sort");
	                        }
	                    }
	                }
	            }
	            catch(Exception e) {
	                e.printStackTrace();
	            }
	            if(!UPPayAssistEx.launched) {
	                UPPayAssistEx.launchEntry(UPPayAssistEx.appContext, UPPayAssistEx.configList, UPPayAssistEx.configIndex);
	            }
			default:
				break;
		}
		return true;
	}
}
