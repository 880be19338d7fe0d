/*
 * Lays out the list above a full-width cancel button, with BOTTOM gravity pushing both to the
 * bottom. The adapter supplies the rows. The two setters let the selector attach its item-click
 * and button handlers; until they are set, taps do nothing.
 */
package com.unionpay.mobile.android.upwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

/** A selector's popup content: its list at the bottom of the screen, and a cancel button. */
public final class ItemListView extends LinearLayout {
	private final ListView listView;
	private final Button actionButton;

	public ItemListView(Context context, ListDataSource dataSource) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		// The adapter disables its title row, so item clicks only come from item rows.
		listView.setAdapter(dataSource);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		actionButton = new Button(context);
		actionButton.setText("取消");
		addView(actionButton, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setActionClickListener(View.OnClickListener listener) {
		actionButton.setOnClickListener(listener);
	}
}
