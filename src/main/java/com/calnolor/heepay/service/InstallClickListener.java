package com.calnolor.heepay.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InstallClickListener implements DialogInterface.OnClickListener {
	private final String apkPath;

	private final Context context;

	InstallClickListener(HeepayServiceHelper paramHeepayServiceHelper, String apkPath,
			Context paramContext) {
		this.apkPath = apkPath;
		this.context = paramContext;
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		BaseHelper.chmod("644", this.apkPath);
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse(new StringBuilder("file://").append(
				this.apkPath).toString());
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		this.context.startActivity(intent);
	}
}
