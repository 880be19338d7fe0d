/*
 * Turns, on its looper's thread, the results posted by CheckUpdateThread and DownloadThread into
 * UI: an install confirmation, a retry toast or a download confirmation, closing the helper's
 * progress dialog each time.
 */
package com.calnolor.heepay.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class UpdateHandler extends Handler {
	private HeepayServiceHelper helper;
	
	UpdateHandler(HeepayServiceHelper helper) {
		this.helper = helper;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// download finished: offer to install the saved file
		if (msg.what == HeepaySDKConstant.DOWNLOAD_SUCCESS) {
			this.helper.closeProgress();
			String apkPath = (String) msg.obj;
			// msg.obj is the file path DownloadThread put into the message.
			this.helper.showInstallConfirmDialog(this.helper.mContext, apkPath);
		// download or update check failed
		} else if (msg.what == HeepaySDKConstant.DOWNLOAD_FAILED) {
			this.helper.closeProgress();
			Toast.makeText(this.helper.mContext, "下载失败，请重试...", Toast.LENGTH_LONG)
					.show();
		// update URL found: ask whether to download
		} else if (msg.what == HeepaySDKConstant.SHOW_DOWNLOAD_DIALOG) {
			String apkPath = (String) msg.obj;
			// The URL comes from HeepaySDKConstant.DOWNLOAD_URL, which CheckUpdateThread sets
			// before posting this message.
			helper.showDownloadConfirmDialog(helper.mContext, HeepaySDKConstant.DOWNLOAD_URL, apkPath);
			helper.closeProgress();
		}
	}
}
