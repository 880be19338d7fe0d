/*
 * Shows a list of CharSequence items as rows inflated from "ipay_ui_text_item". It reuses recycled
 * rows by storing each row's TextView in the row's tag.
 */
package com.fentenix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fentenix.ui.res.ResUtils;

import java.util.List;

public class TextItemAdapter extends ArrayAdapter {
    private  final static String logTag = TextItemAdapter.class.getSimpleName();
    private TextView textView;
    private Context context;

    public TextItemAdapter(Context context, List items) {
        // The resource id passed to ArrayAdapter is 0, because getView here inflates its own
        // layout.
        super(context, 0, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "ipay_ui_text_item"),
                    parent, false);

            textView = (TextView) view.findViewById(ResUtils.getId(context, "textView_item"));
            view.setTag(this.textView);
        } else {
            view = convertView;
            textView = (TextView) view.getTag();
        }
        // Items are cast to CharSequence, so the list must hold CharSequence values, or the cast
        // throws.
        textView.setText((CharSequence) getItem(position));
        return view;
    }
}
