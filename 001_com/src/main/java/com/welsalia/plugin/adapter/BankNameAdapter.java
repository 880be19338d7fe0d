package com.welsalia.plugin.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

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

}
