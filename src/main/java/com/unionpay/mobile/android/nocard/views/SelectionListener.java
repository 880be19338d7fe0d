/*
 * Reports a chosen item; indices count items only and never the title row.
 */
package com.unionpay.mobile.android.nocard.views;

interface SelectionListener {
	/** The user chose item [index] in the selector's list. */
	void onSelected(int index);
}
