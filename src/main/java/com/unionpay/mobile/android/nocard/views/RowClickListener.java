/*
 * Tapping the selector's row hands the selector and the tapped view to SelectorView.showPopup.
 */
package com.unionpay.mobile.android.nocard.views;

import android.view.View;

final class RowClickListener implements View.OnClickListener {
	final SelectorView selector;

	RowClickListener(final SelectorView selectorView) {
		this.selector = selectorView;
	}

	@Override
	public final void onClick(View view) {
		SelectorView.showPopup(selector, view);
	}
}
