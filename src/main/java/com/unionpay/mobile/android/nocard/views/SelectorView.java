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

/**
 * Vertical selector row that shows the chosen item's text beside an arrow.
 */
final class SelectorView extends LinearLayout {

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
		// With a null or empty list no row is built, so the view has no children and nothing to
		// click.
		if(items != null && items.size() > 0) {
			final SelectorView selector = this;
			final Drawable drawable = ResourceManager.getInstance(this.parent.context).getDrawable(2014);
			final RelativeLayout layout = new RelativeLayout(selector.parent.context);
			layout.setBackgroundDrawable(drawable);
			layout.setOnClickListener(new RowClickListener(selector));
			selector.addView(layout, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutConstants.rowHeight));
				final ImageView view = new ImageView(selector.parent.context);
				// The arrow needs an id so the text can be placed to its left (LEFT_OF).
				view.setId(view.hashCode());
				view.setBackgroundDrawable(ResourceManager.getInstance(selector.parent.context).getDrawable(1002));
				final int a = DensityUtils.dpToPx(selector.parent.context, 15.0f);
				final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(a, a);
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
				params.rightMargin = DensityUtils.dpToPx(selector.parent.context, 10.0f);
				layout.addView(view, params);
					selector.valueText = new TextView(selector.parent.context);
					selector.valueText.setTextSize(TextConstants.contentTextSize);
					selector.valueText.setTextColor(-10066330);
					final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					selector.valueText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
					selector.valueText.setSingleLine(true);
					final RelativeLayout.LayoutParams layoutParams = params2;
					final int left = DensityUtils.dpToPx(selector.parent.context, 10.0f);
					layoutParams.leftMargin = left;
					params2.rightMargin = left;
					params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					// Ending the text at the arrow keeps a long value from running under it; the
					// middle ellipsis trims what still does not fit.
					params2.addRule(RelativeLayout.LEFT_OF, view.getId());
					layout.addView(selector.valueText, params2);
					// The first item is shown as the starting value.
					selector.selectItem(0);

		}
	}

	public final void selectItem(int index) {
		// The index is relative to the data source's start index, so with a start index of 2,
		// selectItem(0) shows the entry at position 2.
		index += this.dataSource.getStartIndex();
		// valueText exists only when the constructor got a non-empty list; otherwise this call
		// does nothing.
		if(this.valueText != null) {
			this.valueText.setText(this.dataSource.getItemText(index));
		}
	}

	// Lazily creates the item list popup and shows it at the bottom of the screen.
	static void showPopup(SelectorView selector, View anchor) {
		// The popup is built on first use and reused on later calls.
		if(selector.popupWindow == null) {
			selector.popupWindow = new PopupWindow(selector.itemListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			// Semi-transparent black dims the page behind the full-screen list.
			final ColorDrawable drawable = new ColorDrawable(-1342177280);
			selector.popupWindow.setBackgroundDrawable(drawable);
			selector.popupWindow.update();
		}
		selector.popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}
}
