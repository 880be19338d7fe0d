package com.unionpay.mobile.android.nocard.views;

import android.content.Context;

/** The page type that BaseActivity.b(int) gives. */
public abstract class b extends PaymentPage {
	public b(Context context) {
		super(context);
	}
}
