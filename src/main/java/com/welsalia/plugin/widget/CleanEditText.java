/*
 * An EditText with two public flags for grouped display of card and mobile numbers, both false
 * until set.
 */
package com.welsalia.plugin.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * 输入框
 */
public class CleanEditText extends EditText {

    /** 卡号、手机号的分组显示开关 */
    public boolean showType;
    public boolean showMobileType;

    public CleanEditText(Context context) {
        super(context);
    }
}
