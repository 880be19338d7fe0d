/*
 * Shows game information HTML stored in preferences in a transparent WebView with a close button.
 * When a nonzero "uid" extra is passed, it also starts an SDK version check for that user.
 * initWigets must run before the content is loaded, because the WebView field stays null until it
 * does.
 */
package com.galnovio.sdk.uc.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;

import com.galnovio.sdk.common.utils.BaseUtils;
import com.galnovio.sdk.pay.CheckGfanSdkVersion;
import com.galnovio.sdk.uc.util.PrefUtil;

public class SynGameInfoActivity extends Activity {
	private WebView webView;
	private Context context;
	private ImageView closeButton;
	private OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			
			finish();
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(BaseUtils.get_R_Layout(getApplicationContext(), "gfan_pop_window_gameinfo"));
		initWigets();
		this.context = this;
		PrefUtil.getType(context);
		String htmlData = PrefUtil.getContent(context);
		// The HTML is loaded as a string from preferences, not fetched from the network, and the
		// null base URL gives it no page origin.
		webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		webView.setWebViewClient(new GameInfoWebViewClient(this));
		long uid = getIntent().getLongExtra("uid", 0);
		// A uid of 0, which is also the default when the extra is missing, skips the version
		// check.
		if (uid != 0) {
			CheckGfanSdkVersion gfanSdkVersion = new CheckGfanSdkVersion(this);
			gfanSdkVersion.checkVersion(uid);
		}
	}
	private void initWigets() {
		findViewById(BaseUtils.get_R_id(getApplicationContext(), "game_info_tv"));
		webView = (WebView)findViewById(BaseUtils.get_R_id(getApplicationContext(), "webview"));
		closeButton = (ImageView)findViewById(BaseUtils.get_R_id(getApplicationContext(), "game_info_close"));
		closeButton.setOnClickListener(closeListener);
	}
}
