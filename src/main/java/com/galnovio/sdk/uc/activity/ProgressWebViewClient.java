/*
 * Overrides nothing, so the web view uses WebViewClient's default page handling.
 */
package com.galnovio.sdk.uc.activity;

import android.webkit.WebViewClient;

/**
 * Keeps the in-app browser's pages in its own web view.
 */
final class ProgressWebViewClient extends WebViewClient {

	ProgressWebViewClient(WebViewActivity activity) {
	}
}
