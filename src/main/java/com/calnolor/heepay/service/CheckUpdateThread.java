/*
 * Runs the update check on its own thread and reports back through the helper's resultHandler: a
 * found URL asks for the download dialog with the apk path, and a null result sends
 * DOWNLOAD_FAILED.
 */
package com.calnolor.heepay.service;

final class CheckUpdateThread extends Thread{
	private HeepayServiceHelper helper;

	private final String apkPath;

	CheckUpdateThread(HeepayServiceHelper helper, String apkPath) {
		this.helper = helper;
		this.apkPath = apkPath;
	}

	public final void run() {
		helper.pendingDownloadUrl = helper.checkNewUpdateUrl();
		if(helper.pendingDownloadUrl != null){
			// The dialog message carries only the path, so the URL must be stored here first for
			// the receiver to read.
			HeepaySDKConstant.DOWNLOAD_URL = helper.pendingDownloadUrl;
			helper.resultHandler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.SHOW_DOWNLOAD_DIALOG, apkPath));
		}else{
			helper.resultHandler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.DOWNLOAD_FAILED));
		}
	}

}
