package com.welsalia.plugin.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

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

}
