/*
 * Displays the page whose address arrives in the "key_url" extra, in a ProgressWebView with
 * JavaScript on, plus a return button handled by ReturnClickListener.
 */
package com.galnovio.sdk.uc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.uc.view.ProgressWebView;

public class WebViewActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(this, "gfan_activity_webview"));
		Intent intent = getIntent();
		String url = intent.getStringExtra("key_url");
		Log.e("way", "" + url);
		ProgressWebView webView = (ProgressWebView) findViewById(BaseUtils.get_R_id(this, "gfan_wv"));
		webView.getSettings().setJavaScriptEnabled(true);
		// The client is set before loadUrl, so the first page load already goes through
		// ProgressWebViewClient.
		webView.setWebViewClient(new ProgressWebViewClient(this));
		webView.loadUrl(url);
		Button bt_return = (Button) findViewById(BaseUtils.get_R_id(this, "gfan_bt_return"));
		bt_return.setOnClickListener(new ReturnClickListener(this));
	}
}
