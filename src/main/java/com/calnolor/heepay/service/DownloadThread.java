/*
 * Performs the download on its own thread, reaching the helper through the owning
 * DownloadClickListener. It reports DOWNLOAD_SUCCESS with the saved path, or DOWNLOAD_FAILED, to
 * the helper's resultHandler; the path travels in the message so the receiver can offer to install
 * it.
 */
package com.calnolor.heepay.service;

final class DownloadThread extends Thread{
	private DownloadClickListener owner;

	private final String filePath;

	private final String url;

	DownloadThread(DownloadClickListener listener, String url, String filePath) {
		this.owner = listener;
		this.url = url;
		this.filePath = filePath;
	}

	public final void run() {
		if (this.owner.helper.downloadToFile(
				this.owner.helper.mContext, this.url, this.filePath))
			this.owner.helper.resultHandler.sendMessage(MessageUtil.getMessage(
					HeepaySDKConstant.DOWNLOAD_SUCCESS,
					this.filePath));
		else
			this.owner.helper.resultHandler.sendMessage(MessageUtil
					.getMessage(HeepaySDKConstant.DOWNLOAD_FAILED));
	}
}
