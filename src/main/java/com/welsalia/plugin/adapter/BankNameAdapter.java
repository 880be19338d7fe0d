/*
 * Supplies a list view with one text row per string in the list it was given, each shown as a
 * padded 18 sp grey TextView.
 */
package com.welsalia.plugin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Keeps the caller's list reference, so edits to that list appear after notifyDataSetChanged.
 */
public class BankNameAdapter extends BaseAdapter {
	private Context context = null;

	private List<String> names;

	public BankNameAdapter(List<String> names, Context context) {
		this.names = names;
		this.context = context;
	}

	public BankNameAdapter() {

	}

	public int getCount() {
		// A null list, as left by the no-arg constructor, counts as zero rows.
		return names == null ? 0 : names.size();
	}

	public Object getItem(int position) {
		return names.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 一行: 银行名称
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled TextView is reused and restyled, and anything else is replaced by a new
		// TextView made from the stored context.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setPadding(10, 10, 0, 10);
		text.setTextSize(18);
		text.setTextColor(Color.parseColor("#ff50494a"));
		text.setText(names.get(position));
		return text;
	}
}
