/*
 * Back button on the phone card screen. When the activity was opened for a specific charge type,
 * it simply finishes. Otherwise it pops the top view, if there is one, and returns to the charge
 * type list.
 */
package com.galnovio.sdk.pay.chargement;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

final class PhoneCardBackClickListener implements OnClickListener {
    private PhoneCardFragment fragment;

    PhoneCardBackClickListener(PhoneCardFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public final void onClick(View pView) {
        Intent pIntent = fragment.chargeActivity.getIntent();
        if (pIntent.hasExtra("extra.charge.type")) {
            fragment.chargeActivity.finish();
            return;
        }
        if (fragment.chargeActivity.mViewStacks.size() > 0) {
            fragment.chargeActivity.mViewStacks.pop();
        }
        fragment.chargeActivity.showTypeListView(false);
    }
}
