/*
 * Shows a page built entirely in code: a title bar with a back button, a centred title and a logo,
 * above a WebView that loads AppConfig.AGREEMENT_URL. onCreate builds the views and then adds the
 * activity to ExitApplication's shared instance. getlayoutView calls loadData before
 * setContentView, so the WebView is configured and loading before the layout is shown.
 */
package com.welsalia.plugin.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsalia.plugin.resource.Drawables;
import com.welsalia.plugin.util.AppConfig;
import com.welsalia.plugin.util.DrawableUtils;

public class AgreeMentActivity extends WelsaliaBaseActivity {

	/**
	 * Created in getlayoutView and configured by loadData, so loadData must run after it is
	 * assigned.
	 */
	private WebView webView;

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		getlayoutView();
		ExitApplication.getInstance().addActivity(this);
	}
	
	private final void getlayoutView() {
		LinearLayout.LayoutParams tParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(tParams);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(Color.parseColor("#f2f2f2"));
		RelativeLayout bindLayout = new RelativeLayout(this);
		bindLayout.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), AgreeMentActivity.class,
				Drawables.topTitleBgImage));

		// 注册处理后退按钮
		ViewGroup.LayoutParams tLayoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, dip2px(this, 40));
		bindLayout.setLayoutParams(tLayoutParams);
		RelativeLayout.LayoutParams leftImageview = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		leftImageview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		leftImageview.addRule(RelativeLayout.CENTER_VERTICAL);
		// Margins and padding here are raw pixel counts given straight to the views, while only
		// the bar height goes through dip2px.
		leftImageview.leftMargin = 10;

		ImageView Return = new ImageView(this);
		Return.setScaleType(ImageView.ScaleType.CENTER);
		Return.setAdjustViewBounds(true);
		Return.setPadding(15, 10, 0, 10);
		// The click listener matches this id to finish the activity, so changing one means
		// changing the other.
		Return.setId(200001);
		Return.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), BindMobileActivity.class,
				Drawables.backImage));
		Return.setOnClickListener(clickListener);

		// 注册标题
		RelativeLayout.LayoutParams tTextViewParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tTextViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		TextView title = new TextView(this);
		title.setText("支付协议");
		title.setTextSize(18);
		title.setTextColor(Color.parseColor("#FFFFFF"));
		title.setId(1000002);
		title.setGravity(Gravity.CENTER);

		// 注册右边的Logo
		RelativeLayout.LayoutParams tImageParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tImageParams.addRule(RelativeLayout.CENTER_VERTICAL);
		tImageParams.rightMargin = 10;

		ImageView logo = new ImageView(this);
		logo.setScaleType(ImageView.ScaleType.CENTER);
		logo.setAdjustViewBounds(true);
		logo.setId(100001);
		logo.setBackgroundDrawable(DrawableUtils.loadDrawable(getResources(), BindMobileActivity.class,
				Drawables.logoImage));

		bindLayout.addView(Return, leftImageview);
		bindLayout.addView(title, tTextViewParams);
		bindLayout.addView(logo, tImageParams);

		layout.addView(bindLayout);
		webView = new WebView(this);
		// The WebView reuses tParams, so it fills the width and wraps its height below the title
		// bar.
		layout.addView(webView, tParams);
		loadData();
		setContentView(layout);
	}

	/**
	 * Only the back button uses this listener; any other id falls to default and nothing happens.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case 200001:
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Turns on JavaScript, window opening and file access, turns off zoom, and sets a
	 * single-column layout with UTF-8 as the default text encoding, all before any page loads.
	 */
	private void loadData() {
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setUseWideViewPort(false);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setLoadWithOverviewMode(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// An empty HTML page loads first, and the agreement URL then replaces it.
		webView.loadData("", "text/html", null);
		String url = AppConfig.AGREEMENT_URL;
		webView.loadUrl(url);
	}

}
