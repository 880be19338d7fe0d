/*
 * Handles the result of account completion during the charge flow. Both outcomes show a toast and
 * then call resumeCharge on the helper's activity. Only success first stores the returned user in
 * the payment info, so the resumed charge runs with that user.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.common.utils.ToastUtil;
import com.galnovio.sdk.pay.util.Constants;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeFlowAccountCallback implements GfanUCCallback {
    private ChargeFlowHelper holder;

    ChargeFlowAccountCallback(ChargeFlowHelper pHolder) {
        holder = pHolder;
    }

    @Override
    public final void onSuccess(User pUser, int pStatus) {
        ToastUtil.showLong(holder.activity.getApplicationContext(), Constants.TEXT_COMPLETE_ACCOUNT_SUCCESS);
        holder.activity.mPaymentInfo.setUser(pUser);
        holder.activity.resumeCharge();
    }

    @Override
    public final void onError(int pErrorCode) {
        ToastUtil.showLong(holder.activity.getApplicationContext(), Constants.TEXT_COMPLETE_ACCOUNT_ERROR);
        holder.activity.resumeCharge();
    }
}
