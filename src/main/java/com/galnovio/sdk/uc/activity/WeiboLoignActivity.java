/*
 * Builds a full-screen WebView for Weibo login in code, without a layout resource, and exposes a
 * WeiboLoginCallback to the page's JavaScript as "weibologinCallback".
 */
package com.galnovio.sdk.uc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnovio.sdk.uc.net.Api;

public class WeiboLoignActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		webView = new WebView(this);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// 此处需要起一个handler,来接收js的方法调用
		webView.addJavascriptInterface(new WeiboLoginCallback(this), "weibologinCallback");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(Api.url("https://weibo.sdk.example/uc_server/weibo_login/jump.php"));
		addContentView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
	}
}
