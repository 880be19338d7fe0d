package com.unionpay.mobile.android.global;

public final class LayoutConstants {
	/** A row's height in pixels; BaseActivity sets it from the screen's density. */
	public static int rowHeight = -2;
}
