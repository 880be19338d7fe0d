/*
 * Loads the phone-card layout by name, reads its three fields at click time, and passes them to
 * the charge helper as name and value pairs with amount first. The back button gets its own
 * listener.
 */
package com.galnovio.sdk.pay.chargement;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.galnovio.sdk.common.utils.BaseUtils;

/**
 * The phone-card form of the charge screen: card value, number and password.
 */
final class PhoneCardFragment {
    ChargeActivity chargeActivity;

    PhoneCardFragment(ChargeActivity pActivity) {
        chargeActivity = pActivity;
    }

    void show() {
        chargeActivity.setContentView(BaseUtils.get_R_Layout(chargeActivity, "gfan_charge_phonecard"));
        final EditText amount = find("charge_amount");
        final EditText number = find("phonecard_no");
        final EditText password = find("phonecard_password");
        chargeActivity.findViewById(BaseUtils.get_R_id(chargeActivity, "phonecard_back")).setOnClickListener(new PhoneCardBackClickListener(this));
        chargeActivity.findViewById(BaseUtils.get_R_id(chargeActivity, "phonecard_pay")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View pView) {
                // The fields are read when the button is pressed, so the latest typing is sent.
                // amount must stay first, because the helper takes the second entry as the amount.
                chargeActivity.chargeHelper.charge("amount", amount.getText().toString(), "card_no", number.getText().toString(),
                        "card_password", password.getText().toString());
            }
        });
    }

    private EditText find(String pName) {
        return (EditText) chargeActivity.findViewById(BaseUtils.get_R_id(chargeActivity, pName));
    }
}
