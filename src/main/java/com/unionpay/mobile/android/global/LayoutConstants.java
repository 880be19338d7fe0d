/*
 * Shared row height that starts as WRAP_CONTENT (-2); ListDataSource clamps that to no minimum
 * height.
 */
package com.unionpay.mobile.android.global;

import android.view.ViewGroup;

public final class LayoutConstants {
	/** A row's height in pixels; BaseActivity sets it from the screen's density. */
	public static int rowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
}
