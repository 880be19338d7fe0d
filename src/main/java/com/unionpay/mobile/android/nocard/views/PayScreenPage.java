/*
 * Abstract base that adds nothing to PaymentPage; pages such as OrderPage extend it.
 */
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;

/** The page type that BaseActivity.createPage(int) gives. */
public abstract class PayScreenPage extends PaymentPage {
	public PayScreenPage(Context context) {
		super(context);
	}
}
