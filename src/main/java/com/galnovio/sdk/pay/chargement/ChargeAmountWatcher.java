/*
 * Keeps the charge fragment's confirm button and tip text in step with the typed amount. A
 * positive whole number enables the button and shows the tip with ten times the amount; anything
 * else disables it and shows the plain unit text.
 */
package com.galnovio.sdk.pay.chargement;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.util.Constants;

final class ChargeAmountWatcher implements TextWatcher {
    private ChargeTypeListFragment fragment;

    ChargeAmountWatcher(ChargeTypeListFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence pText, int pStart, int pCount, int pAfter) {}

    @Override
    public final void afterTextChanged(Editable pEditable) {
        // The button is looked up once by the resource id confirm_btn_pay and cached on the
        // fragment for later edits.
        if (fragment.confirmButton == null) {
            fragment.confirmButton = (Button)fragment.chargeActivity.findViewById(BaseUtils.get_R_id(fragment.chargeActivity, "confirm_btn_pay"));
        }
        int amount;
        // For example, typing 5 puts 50 into the tip, while an empty field or 0 takes the else
        // branch.
        if (pEditable.length() > 0 && (amount = Integer.parseInt(pEditable.toString())) > 0) {
            fragment.confirmButton.setEnabled(true);
            fragment.tipText.setText(String.format(Constants.TEXT_CHARGE_ALIPAY_CHARGE_TIP, amount * 10));
        } else {
            fragment.confirmButton.setEnabled(false);
            fragment.tipText.setText(Constants.TEXT_YUAN);
        }
    }

    @Override
    public final void onTextChanged(CharSequence pText, int pStart, int pBefore, int pCount) {}
}
