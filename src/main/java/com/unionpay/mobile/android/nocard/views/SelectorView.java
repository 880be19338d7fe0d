/*
 * Builds a selector row for a payment page: the item list feeds a ListDataSource, which backs an
 * ItemListView wired to this view's row-click and item-click handlers. When there are items, a
 * tappable row is added with the current choice's text on the left and an arrow on the right, and
 * it starts on the first entry. showPopup shows the ItemListView in a full-screen PopupWindow. The
 * PopupWindow is created on the first call and kept in popupWindow for later calls.
 */
package com.unionpay.mobile.android.nocard.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.mobile.android.global.LayoutConstants;
import com.unionpay.mobile.android.global.TextConstants;
import com.unionpay.mobile.android.resource.ResourceManager;
import com.unionpay.mobile.android.upwidget.ItemListView;
import com.unionpay.mobile.android.upwidget.ListDataSource;
import com.unionpay.mobile.android.utils.DensityUtils;

import java.util.List;
import java.util.Map;

final class SelectorView extends LinearLayout {

	/**
	 * Package-visible, like several fields below, so the listener and handler classes built in the
	 * constructor can reach this view's state.
	 */
	final PaymentPage parent;

	SelectionListener listener;
	List<Map<String, Object>> items;

	private String label;

	private String hintText;

	private TextView valueText;

	private final OnClickListener clickListener;
	ListDataSource dataSource;
	ItemListView itemListView;
	PopupWindow popupWindow;
	/**
	 * Starts at 1 and is passed to the ListDataSource at construction.
	 */
	int page;

	private final OnItemClickListener itemClickListener;

	public SelectorView(PaymentPage paymentPage, Context context, SelectionListener listener, List items, String label, String hint) {
		super(context);
		this.parent = paymentPage;
		this.page = 1;
		this.clickListener = new PopupClickListener(this);
		this.itemClickListener = new ItemClickHandler(this);
		this.setOrientation(VERTICAL);
		this.listener = listener;
		this.items = items;
		this.label = label;
		this.hintText = hint;
		this.dataSource = new ListDataSource(paymentPage.context, this.items, this.label, this.hintText, "", this.page, 0);
		this.itemListView = new ItemListView(paymentPage.context, this.dataSource);
		this.itemListView.setItemClickListener(this.itemClickListener);
		this.itemListView.setActionClickListener(this.clickListener);
		// With a null or empty list no row is built and valueText stays null, so selectItem then
		// changes nothing.
		if(items != null && items.size() > 0) {
			final Drawable drawable = ResourceManager.getInstance(this.parent.context).getDrawable(2014);
			final RelativeLayout layout = new RelativeLayout(this.parent.context);
			layout.setBackgroundDrawable(drawable);
			layout.setOnClickListener(new RowClickListener(this));
			// Every row gets the same fixed height from LayoutConstants, whatever its text size.
			this.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutConstants.rowHeight));
				final ImageView arrow = new ImageView(this.parent.context);
				// The arrow needs an id so the text can be placed to its left (LEFT_OF).
				arrow.setId(arrow.hashCode());
				arrow.setBackgroundDrawable(ResourceManager.getInstance(this.parent.context).getDrawable(1002));
				final int arrowSize = DensityUtils.dpToPx(this.parent.context, 15.0f);
				final RelativeLayout.LayoutParams arrowParams = new RelativeLayout.LayoutParams(arrowSize, arrowSize);
				arrowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				arrowParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				arrowParams.rightMargin = DensityUtils.dpToPx(this.parent.context, 10.0f);
				layout.addView(arrow, arrowParams);
					this.valueText = new TextView(this.parent.context);
					this.valueText.setTextSize(TextConstants.contentTextSize);
					this.valueText.setTextColor(-10066330);
					final RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					// Keeps long values on one line by cutting out their middle, so both ends stay
					// readable.
					this.valueText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					this.valueText.setSingleLine(true);
					final int margin = DensityUtils.dpToPx(this.parent.context, 10.0f);
					textParams.leftMargin = margin;
					textParams.rightMargin = margin;
					textParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					// Without this rule the full-width text could run under the arrow at the right
					// edge.
					textParams.addRule(RelativeLayout.LEFT_OF, arrow.getId());
					layout.addView(this.valueText, textParams);
					// Runs only after valueText exists, so the row opens showing the first entry's
					// text.
					this.selectItem(0);

		}
	}

	/**
	 * The index counts from the data source's start offset. For example, index 0 with a start
	 * index of 1 shows the text of entry 1.
	 */
	public final void selectItem(int index) {
		index += this.dataSource.getStartIndex();
		// Null when the list was empty at construction.
		if(this.valueText != null) {
			this.valueText.setText(this.dataSource.getItemText(index));
		}
	}

	// Lazily creates the item list popup and shows it at the bottom of the screen.
	static void showPopup(SelectorView selector, View anchor) {
		if(selector.popupWindow == null) {
			// The true flag makes the popup focusable, so it takes key and touch input while it is
			// open.
			selector.popupWindow = new PopupWindow(selector.itemListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			final ColorDrawable drawable = new ColorDrawable(-1342177280);
			selector.popupWindow.setBackgroundDrawable(drawable);
			selector.popupWindow.update();
		}
		// The anchor only supplies the window to attach to. The popup sits at the bottom with no
		// offset.
		selector.popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
