/*
 * Handles account completion started from the charge type list. Success shows a toast, stores the
 * returned user in the payment info and redraws the list from the fragment's typeList. Failure
 * only shows a toast and leaves the list as it was.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.common.utils.ToastUtil;
import com.galnovio.sdk.pay.util.Constants;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeTypeAccountCallback implements GfanUCCallback {
    private ChargeTypeListFragment fragment;

    ChargeTypeAccountCallback(ChargeTypeListFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public final void onSuccess(User pUser, int pStatus) {
        ToastUtil.showLong(fragment.chargeActivity.getApplicationContext(), Constants.TEXT_COMPLETE_ACCOUNT_SUCCESS);
        fragment.chargeActivity.mPaymentInfo.setUser(pUser);
        fragment.showListView(fragment.typeList);
    }

    @Override
    public final void onError(int pErrorCode) {
        ToastUtil.showLong(fragment.chargeActivity.getApplicationContext(), Constants.TEXT_COMPLETE_ACCOUNT_ERROR);
    }
}
