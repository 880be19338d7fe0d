/*
 * Supplies a list view with one text row per ItemOption, showing its bank name, a credit or debit
 * label and its getActId() value. getView reuses a TextView passed in for recycling and otherwise
 * builds a new one from the stored context.
 */
package com.welsalia.plugin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welsalia.plugin.bean.ItemOption;

import java.util.List;

/**
 * Keeps the item list and context. The no-arg constructor leaves both null.
 */
public class BankInfoAdapter extends BaseAdapter {

	
	private Context context = null;
	
	private List<ItemOption> items;
	
	public BankInfoAdapter(List<ItemOption> items,Context context){
		this.items = items;
		this.context = context;
	}
	
	public BankInfoAdapter(){
		
	}

	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no rows.
		return items == null ? 0 : items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 一行: 银行名称、卡类型和卡号
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ItemOption item = items.get(position);
		text.setPadding(10, 10, 0, 10);
		text.setTextSize(18);
		text.setTextColor(Color.parseColor("#ff50494a"));
		// Card type "1" reads as 信用卡, and any other value, null included, reads as 借记卡, because
		// the literal is the receiver of equals.
		text.setText(item.getBankName() + ("1".equals(item.getCardType()) ? "信用卡" : "借记卡") + "  |  " + item.getActId());
		return text;
	}
}
