/*
 * Shows the recharge-card service agreement page in a full-screen WebView under a title bar whose
 * back area closes the screen. onCreate sets up the title bar and turns JavaScript on and zoom
 * controls off. It then attaches the two client objects declared at the bottom and loads the
 * agreement URL. Those clients keep links inside the WebView, except tel: links, which go to the
 * phone dialer. While the page has history, they turn the back key into a step back through it.
 */
package com.fentenix.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fentenix.SdkConfig;
import com.fentenix.interfaces.activity.BaseActivity;
import com.fentenix.ui.res.ResUtils;
import com.fentenix.ui.view.TitleBarManageUI;

import java.util.Map;

public class ServiceCenterActivity extends BaseActivity {
    private TitleBarManageUI titleBarManager;
    private RelativeLayout titleBackLayout;
    private WebView serviceWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by resource name through ResUtils, so renaming a
        // resource means changing these strings too.
        setContentView(ResUtils.getLayoutId(this, "ipay_ui_service_center_layout"));
        // 初始化标题栏ui
        View titleBar = findViewById(ResUtils.getId(this, "title_bar"));
        this.titleBarManager = new TitleBarManageUI(this, titleBar);
        this.titleBarManager.setMasterTitle("神州付充值卡服务章程");
        this.titleBackLayout = (RelativeLayout) titleBar
                .findViewById(ResUtils.getId(this, "title_bar_layout_back"));
        this.titleBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 初始化webview
        this.serviceWebView = (WebView) findViewById(ResUtils.getId(this,
                "aipay_service_view"));

        // MATCH_PARENT in both directions makes the page fill its container.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.serviceWebView.setLayoutParams(params);
        WebSettings settings = serviceWebView.getSettings();
        settings.setJavaScriptEnabled(true);// 支持js
        settings.setBuiltInZoomControls(false);

        // Both clients are instance fields, set up when the activity object is constructed, so
        // they are already non-null when onCreate runs.
        serviceWebView.setWebViewClient(webViewClient);
        serviceWebView.setWebChromeClient(chromeClient);

        // The agreement address is passed through SdkConfig.url, and the page is loaded only if
        // the result is non-empty.
        String url = SdkConfig.url("http://pay.example/agpage/payAgreement.html");
        if (!TextUtils.isEmpty(url))
            this.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Both loadUrl overloads do nothing if the WebView has not been looked up yet.
     */
    public void loadUrl(String url) {
        if (this.serviceWebView != null) {
            this.serviceWebView.loadUrl(url);
        }
    }

    /**
     * header supplies extra HTTP request headers that are sent with this load only.
     */
    public void loadUrl(String url, Map<String, String> header) {

        if (this.serviceWebView != null) {
            this.serviceWebView.loadUrl(url, header);
        }

    }

    /**
     * Child views are removed before destroy; after destroy the WebView must not be loaded again.
     */
    public void release() {
        if (this.serviceWebView != null) {
            // 释放webview
            serviceWebView.removeAllViews();
            serviceWebView.destroy();
        }

    }

    /**
     * Logs each progress step, from 0 to 100, at debug level and otherwise keeps the default
     * chrome behaviour.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            Log.d("", "progress:" + newProgress);
        }

    };
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
            // Every other link loads in this same WebView. Returning true in both cases tells
            // WebView that the app has handled the navigation.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            // Back steps through the page history while there is any. Returning true stops the
            // WebView from also processing the key. With no history, the default handling applies.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                    && view.canGoBack()) {

                view.goBack();
                return true;
            }
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
}
