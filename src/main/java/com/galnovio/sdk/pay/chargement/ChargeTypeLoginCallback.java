/*
 * After a login started from the type list succeeds, this saves the login flag, stores the user
 * and repeats selectType with the remembered item's id. fragment.selectedItem must still be set
 * when this runs; a failed login does nothing.
 */
package com.galnovio.sdk.pay.chargement;

import com.galnovio.sdk.pay.util.PrefUtil;
import com.galnovio.sdk.uc.GfanUCCallback;
import com.galnovio.sdk.uc.User;

final class ChargeTypeLoginCallback implements GfanUCCallback {
    private ChargeTypeListFragment fragment;

    ChargeTypeLoginCallback(ChargeTypeListFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public final void onSuccess(User pUser, int pStatus) {
        PrefUtil.setLoginFlag(fragment.chargeActivity.getApplicationContext(), true);
        fragment.chargeActivity.mPaymentInfo.setUser(pUser);
        fragment.selectType(fragment.selectedItem.getId());
    }

    @Override
    public final void onError(int pErrorCode) {}
}
