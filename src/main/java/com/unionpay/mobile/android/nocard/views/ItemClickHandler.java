/*
 * Turns a list position into an item index by dropping the title row, then selects the item,
 * notifies the listener and closes the popup, in that order.
 */
package com.unionpay.mobile.android.nocard.views;

import android.view.View;
import android.widget.AdapterView;

/** A tap on the list's item: shows it in the row, tells the listener and closes the popup. */
final class ItemClickHandler implements AdapterView.OnItemClickListener {
	final SelectorView selector;

	ItemClickHandler(final SelectorView selectorView) {
		this.selector = selectorView;
	}

	@Override
	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With a title row the start index is 1, so position 3 becomes item 2.
		int index = position - selector.dataSource.getStartIndex();
		selector.selectItem(index);
		if (selector.listener != null) {
			selector.listener.onSelected(index);
		}
		selector.popupWindow.dismiss();
	}
}
