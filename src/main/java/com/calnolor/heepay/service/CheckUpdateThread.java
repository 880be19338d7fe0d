package com.calnolor.heepay.service;

final class CheckUpdateThread extends Thread{
	private HeepayServiceHelper helper;

	private final String apkPath;

	CheckUpdateThread(HeepayServiceHelper paramHeepayServiceHelper, String paramString) {
		this.helper = paramHeepayServiceHelper;
		this.apkPath = paramString;
	}

	public final void run() {
		helper.pendingApkPath = helper.checkNewUpdateUrl();
		if(helper.pendingApkPath != null){
			HeepaySDKConstant.DOWNLOAD_URL = helper.pendingApkPath;
			helper.resultHandler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.SHOW_DOWNLOAD_DIALOG, apkPath));
		}else{
			helper.resultHandler.sendMessage(MessageUtil.getMessage(HeepaySDKConstant.DOWNLOAD_FAILED));
		}
	}

}
