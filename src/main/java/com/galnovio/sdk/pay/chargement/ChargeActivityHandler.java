/*
 * Routes messages posted to the charge activity: code 1000 closes it, and a Heepay pay-result
 * message is parsed as JSON and branched on bill_status. Install-check messages either mark the
 * query done or start the Junka payment. The handler reads and writes the activity's
 * package-visible fields directly, so it must run on the thread of the ChargeActivity it was built
 * with.
 */
package com.galnovio.sdk.pay.chargement;

import android.os.Handler;
import android.os.Message;

import com.calnolor.heepay.service.HeepaySDKConstant;
import com.galnovio.sdk.common.utils.BaseUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class ChargeActivityHandler extends Handler {

    private ChargeActivity activity;

    ChargeActivityHandler(ChargeActivity pActivity) {
        activity = pActivity;
    }

    public final void handleMessage(Message message) {
        BaseUtils.E("handler", "message.what=====" + message.what);
        switch (message.what) {
            case 1000 :
                activity.finish();
                break;

            // REQUEST_PAY is accepted here but causes no action.
            case HeepaySDKConstant.REQUEST_PAY :
                break;

            case HeepaySDKConstant.PAYRESULT_OVER :
                try {
                    // The string form of obj must be a JSON object with an integer bill_status; a
                    // parse failure is only printed and leaves the screen as it is.
                    JSONObject pResultObject = new JSONObject(message.obj.toString());
                    // bill_status: 1 paid, -1 query failed, anything else leaves the charge screen
                    switch (pResultObject.getInt("bill_status")) {
                        // Statuses -2 and 0, and any unlisted value, close the activity only when
                        // it was launched with the extra.charge.type extra; otherwise the screen
                        // stays open.
                        case -2 :
                            if (activity.getIntent().hasExtra("extra.charge.type"))
                                activity.finish();
                            break;
                        case 1 :
                            activity.chargeHelper.queryJunkaResult();
                            break;
                        case 0 :
                            if (activity.getIntent().hasExtra("extra.charge.type"))
                                activity.finish();
                            break;
                        case -1 :
                            activity.showDialog(ChargeActivity.DIALOG_QUERY_FAILED);
                            break;
                        default :
                            if (activity.getIntent().hasExtra("extra.charge.type"))
                                activity.finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case HeepaySDKConstant.CHECK_UNINSTALL :
                activity.queryDone = true;
                break;

            case HeepaySDKConstant.CHECK_INSTALL :
                activity.chargeHelper.junka_pay();
                break;
        }
    }
}
