/*
 * Finds the title TextView inside a given title bar by its resource name and sets its text.
 */
package com.fentenix.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.fentenix.ui.res.ResUtils;

/**
 * The title bar of an SDK screen.
 */
public class TitleBarManageUI {

    private final TextView masterTitle;

    public TitleBarManageUI(Activity activity, View titleBar) {
        // If the bar has no such view, masterTitle is null and setMasterTitle throws.
        masterTitle = (TextView) titleBar.findViewById(ResUtils.getId(activity, "title_bar_master_title"));
    }

    public void setMasterTitle(String title) {
        masterTitle.setText(title);
    }
}
