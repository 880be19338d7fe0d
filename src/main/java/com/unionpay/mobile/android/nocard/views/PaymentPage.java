/*
 * Vertical LinearLayout base for the pay screen's pages, which keeps the context so that
 * subclasses can build their child views.
 */
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;
import android.widget.LinearLayout;

/** A page of the pay screen (its pages are PayScreenPages): a vertical layout on the activity's context. */
public class PaymentPage extends LinearLayout {
	final Context context;

	public PaymentPage(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
	}
}
