/*
 * Adapter that puts an optional title row before the items, so list positions are offset by
 * getStartIndex(). With a label and three items, getCount() is 4, position 0 is the grey title,
 * and position 2 shows item 1's "text".
 */
package com.unionpay.mobile.android.upwidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.unionpay.mobile.android.global.LayoutConstants;
import com.unionpay.mobile.android.global.TextConstants;
import com.unionpay.mobile.android.utils.DensityUtils;

import java.util.List;
import java.util.Map;

/**
 * The rows of a selector's list: the label as a title row when there is one, then each item's
 * "text". getStartIndex() is the position of the first item.
 */
public final class ListDataSource extends BaseAdapter {
	private final Context context;
	private final List<Map<String, Object>> items;
	private final String label;

	/** Only the items and the label make rows. */
	public ListDataSource(Context context, List<Map<String, Object>> items, String label, String hint,
			String action, int page, int selected) {
		this.context = context;
		// Kept by reference, not copied, so later changes to the list are read on the next call.
		this.items = items;
		this.label = label;
	}

	public int getStartIndex() {
		return label == null || label.length() == 0 ? 0 : 1;
	}

	public CharSequence getItemText(int position) {
		// A missing or null "text" shows as the string "null", because String.valueOf is used.
		return position < getStartIndex() ? label : String.valueOf(items.get(position - getStartIndex()).get("text"));
	}

	@Override
	public int getCount() {
		return getStartIndex() + (items == null ? 0 : items.size());
	}

	@Override
	public Object getItem(int position) {
		return getItemText(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Disables the title row so it cannot be tapped.
		return position >= getStartIndex();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView can be cast because this adapter only ever makes TextViews.
		TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
		row.setText(getItemText(position));
		row.setTextSize(TextConstants.contentTextSize);
		row.setTextColor(position < getStartIndex() ? 0xff999999 : 0xff333333);
		// Clamped because rowHeight starts at WRAP_CONTENT (-2); until BaseActivity sets it, rows
		// get no minimum height.
		row.setMinHeight(Math.max(LayoutConstants.rowHeight, 0));
		row.setGravity(android.view.Gravity.CENTER_VERTICAL);
		int pad = DensityUtils.dpToPx(context, 10f);
		row.setPadding(pad, 0, pad, 0);
		return row;
	}
}
