/*
 * Each send runs one blocking form post on its own new thread. It then hands the parsed reply, or
 * null on any failure, to the caller's handler as a message. release only stops delivery; posts
 * already running still finish.
 */
package com.unionpay.mobile.android.nocard.utils;

import android.os.Handler;

import com.unionpay.mobile.android.plugin.BaseActivity;
import com.unionpay.utils.UPUtils;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The pay screen's link to the UnionPay backend: posts the tn's requests on worker threads and
 * hands each reply's JSON to the page's handler (null when the backend can't be reached).
 */
public final class UPPayEngine {
	/**
	 * Read from the activity once, when the engine is built, and sent first in every form.
	 */
	private final String tn;
	/**
	 * Volatile so a worker thread sees a release() made on the main thread.
	 */
	private volatile boolean released;

	public UPPayEngine(BaseActivity activity) {
		this.tn = activity.tn;
	}

	/** Posts tn and the fields ("&name=value" pairs) to the path; handler gets message what. */
	public void send(final String path, final String fields, final Handler handler, final int what) {
		new Thread() {
			@Override
			public void run() {
				JSONObject reply = null;
				try {
					// fields are appended unencoded, so callers must URL-encode their values:
					// "&card=x" gives "tn=<encoded tn>&card=x".
					reply = new JSONObject(UPUtils.post(path, "tn=" + URLEncoder.encode(String.valueOf(tn), "UTF-8") + fields));
				} catch (Exception e) {
					// unreachable backend or unreadable reply: null
				}
				if (!released) {
					handler.obtainMessage(what, reply).sendToTarget();
				}
			}
		}.start();
	}

	/** Releases the engine: replies still under way are dropped. */
	public void release() {
		released = true;
	}
}
