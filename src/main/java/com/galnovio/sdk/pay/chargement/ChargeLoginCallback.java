/*
 * Receives the login result for the charge activity. Success sets the saved login flag, stores the
 * user and shows the view for the current type. Failure, only for the alipay, g and mo9 types,
 * notifies listeners by broadcast, clears the flag, and then either closes the activity or drops
 * the top view.
 */
package com.galnovio.sdk.pay.chargement;

import android.content.Intent;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.ServiceConnector;
import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeLoginCallback implements GfanUCCallback {
    private ChargeActivity activity;

    ChargeLoginCallback(ChargeActivity pActivity) {
        activity = pActivity;
    }

    @Override
    public final void onSuccess(User pUser, int pStatus) {
        PrefUtil.setLoginFlag(activity.getApplicationContext(), true);

        activity.mPaymentInfo.setUser(pUser);
        activity.showViewByType(activity.mType);
    }

    @Override
    public final void onError(int pErrorCode) {
        // For any other type a login failure is ignored, so the flag and the view stack stay
        // unchanged.
        if (!("alipay".equals(activity.mType) || "g".equals(activity.mType) || "mo9".equals(activity.mType))) {
            return;
        }
        if (ServiceConnector.getInstance(activity.getApplicationContext()).getIsConnected()) {
            // The broadcast is tagged with type 3 and carries whatever user the payment info
            // currently holds; it is sent only while the service connection is up.
            Intent pBroadcastIntent = new Intent(BaseUtils.getPayBroadcast(activity.getApplicationContext()))
                    .putExtra("com.galnovio.sdk.type", 3)
                    .putExtra("com.galnovio.sdk.user", activity.mPaymentInfo.getUser());

            activity.sendBroadcast(pBroadcastIntent);
        } else {
            BaseUtils.D(ChargeActivity.TAG, "connection disconnect");
        }
        PrefUtil.setLoginFlag(activity.getApplicationContext(), false);
        // With an empty view stack there is no earlier view to return to, so the activity is wound
        // down instead of popping.
        if (activity.mViewStacks.size() <= 0) {
            activity.prepareFinish();
            activity.finish();

        } else {
            activity.mViewStacks.pop();
        }
    }
}
