/*
 * Starts the apk download when the user confirms. It shows a progress dialog, stores it in the
 * helper so a later result message can close it, and hands the URL and target path to a
 * DownloadThread.
 */
package com.calnolor.heepay.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

final class DownloadClickListener implements DialogInterface.OnClickListener {
	/**
	 * Package-visible so DownloadThread can reach the helper's context and result handler through
	 * this listener.
	 */
	HeepayServiceHelper helper;

	private final Context context;

	private final String filePath;

	private final String url;

	DownloadClickListener(HeepayServiceHelper helper, Context context,
			String url, String filePath) {
		this.helper = helper;
		this.context = context;
		this.url = url;
		this.filePath = filePath;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.helper.dialog = ProgressDialog.show(this.context, "",
				"正在下载...", false, true, null);
		new DownloadThread(this, this.url, this.filePath).start();
	}
}
