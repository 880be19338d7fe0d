/*
 * Reports the outcome of an account-completion request with a long toast through the charge
 * activity's application context. Neither the user, the status nor the error code changes the
 * message, and no charge state is touched.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.common.utils.ToastUtil;
import com.galnovio.sdk.pay.util.Constants;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeAccountToastCallback implements GfanUCCallback {
    private ChargeActivity activity;

    ChargeAccountToastCallback(ChargeActivity pActivity) {
        activity = pActivity;
    }

    public final void onSuccess(User pUser, int pStatus) {
        ToastUtil.showLong(activity.getApplicationContext(), Constants.TEXT_COMPLETE_ACCOUNT_SUCCESS);
    }

    public final void onError(int pErrorCode) {
        ToastUtil.showLong(activity.getApplicationContext(), Constants.TEXT_COMPLETE_ACCOUNT_ERROR);
    }
}
