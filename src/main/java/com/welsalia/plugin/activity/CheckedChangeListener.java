/*
 * Mirrors the agreement checkbox into activity.ischeck, with 1 when checked and 0 otherwise, and
 * tints btnSubmit blue or grey to match. SubmitTouchListener acts only while ischeck is 1.
 */
package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

class CheckedChangeListener implements OnCheckedChangeListener {

    final WelsaliaPayActivity activity;

    CheckedChangeListener(WelsaliaPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked) {
            activity.ischeck = 0;
            activity.btnSubmit.setBackgroundColor(Color.parseColor("#CCCCCC"));
        } else {
            activity.ischeck = 1;
            activity.btnSubmit.setBackgroundColor(Color.parseColor("#258EE5"));
        }
    }// end onCheckedChanged
}
