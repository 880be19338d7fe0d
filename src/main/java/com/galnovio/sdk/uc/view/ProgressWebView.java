/*
 * A WebView that only passes the layout's context and attributes up, so it can be inflated from
 * XML.
 */
package com.galnovio.sdk.uc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The in-app browser's web view.
 */
public class ProgressWebView extends WebView {

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
