/*
 * Closes the selector's popup without calling selectItem or the listener, so the row and any
 * stored choice stay as they were.
 */
package com.unionpay.mobile.android.nocard.views;

import android.view.View;

/** The list's action button: closes the popup, leaving the choice as it was. */
final class PopupClickListener implements View.OnClickListener {
	final SelectorView selector;

	PopupClickListener(final SelectorView selectorView) {
		this.selector = selectorView;
	}

	@Override
	public final void onClick(View view) {
		selector.popupWindow.dismiss();
	}
}
