/*
 * Overrides nothing, so pages load with WebViewClient's default handling.
 */
package com.galnovio.sdk.uc.activity;

import android.webkit.WebViewClient;

/**
 * Keeps the game info's links in the popup's own web view.
 */
final class GameInfoWebViewClient extends WebViewClient {

	GameInfoWebViewClient(SynGameInfoActivity activity) {
	}
}
