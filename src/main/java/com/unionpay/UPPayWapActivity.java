/*
 * Bridges a pay web page and the app. Handlers are registered by name before the page loads. Each
 * bridge call is moved to the UI thread, and a handler answers through onCallback, which calls
 * back into the page. The paying flag that a handler sets gates the back key, and finishWithResult
 * hands the outcome to the launcher.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.unionpay.utils.UPUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The WAP pay page: loads the config entry's "url" (a path on the pay server) with the tn in a
 * WebView. The page calls the
 * bridge UPPay.call(name, data): "paying" (WapBooleanHandler) says whether a payment is under way,
 * "payResult" (WapResultHandler) ends the page with its resultCode as "pay_result". Each call's
 * result goes back to the page's onBridgeResult.
 */
public final class UPPayWapActivity extends Activity implements WapCallback {
	/**
	 * Keyed by bridge call name and filled in onCreate before loadUrl, so every handler exists
	 * before the page can call.
	 */
	private final Map<String, WapResultListener> handlers = new HashMap<String, WapResultListener>();
	private WebView webView;
	/** While the page pays, back is ignored. */
	private boolean paying;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handlers.put("paying", new WapBooleanHandler(this));
		handlers.put("payResult", new WapResultHandler(this));
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The activity itself is the bridge object, and only its @JavascriptInterface method,
		// call, is reachable from the page.
		webView.addJavascriptInterface(this, "UPPay");
		setContentView(webView);
		// The entry's path is appended to the server base, and the tn is the only query parameter.
		webView.loadUrl(UPUtils.server() + getIntent().getStringExtra("url") + "?tn=" + getIntent().getStringExtra("tn"));
	}

	/** The page's bridge call; it runs on the main thread. */
	@JavascriptInterface
	public void call(final String name, final String data) {
		// Bridge calls arrive on a WebView background thread, and posting to the UI thread lets
		// handlers touch the activity and the WebView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WapResultListener handler = handlers.get(name);
				if (handler == null) {
					// An unknown name still gets an answer with code "1", so every call gets a
					// reply.
					onCallback(buildResult("1", "no handler " + name, null));
				} else {
					handler.onResult(data, UPPayWapActivity.this);
				}
			}
		});
	}

	@Override
	public void onCallback(String result) {
		// JSONObject.quote turns the result into a quoted, escaped string literal, so
		// onBridgeResult receives the JSON text as one string argument.
		webView.loadUrl("javascript:onBridgeResult(" + JSONObject.quote(result) + ")");
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called: while paying the key does nothing, and otherwise
		// the page ends with cancel.
		if (!paying) {
			finishWithResult(this, "cancel", null);
		}
	}

	static void setPaying(UPPayWapActivity activity, boolean paying) {
		activity.paying = paying;
	}

	/** Ends the page with the result code (success, fail or cancel) as "pay_result". */
	static void finishWithResult(UPPayWapActivity activity, String resultCode, String resultData) {
		// RESULT_OK is used for every outcome; the caller reads pay_result to tell them apart.
		activity.setResult(RESULT_OK, new Intent().putExtra("pay_result", resultCode));
		activity.finish();
	}

	/** The JSON {"code", "msg"[, "data"]} that a bridge call gives back to the page. */
	static String buildResult(String code, String msg, Object data) {
		try {
			// putOpt skips a null data, so buildResult("1", "no handler x", null) gives
			// {"code":"1","msg":"no handler x"}.
			return new JSONObject().put("code", code).put("msg", msg).putOpt("data", data).toString();
		} catch (JSONException e) {
			// Rethrown as an unchecked exception, so callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
