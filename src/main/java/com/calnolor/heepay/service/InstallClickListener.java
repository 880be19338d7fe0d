/*
 * Launches the system package installer for the downloaded apk when the user confirms.
 */
package com.calnolor.heepay.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class InstallClickListener implements DialogInterface.OnClickListener {
	private final String apkPath;

	private final Context context;

	InstallClickListener(HeepayServiceHelper helper, String apkPath,
			Context context) {
		this.apkPath = apkPath;
		this.context = context;
	}

	public final void onClick(DialogInterface dialog, int which) {
		BaseHelper.chmod("644", this.apkPath);
		Intent intent = new Intent("android.intent.action.VIEW");
		// Needed because context may not be an Activity, and starting an activity from a
		// non-Activity context without this flag throws.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri = Uri.parse(new StringBuilder("file://").append(
				this.apkPath).toString());
		intent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		this.context.startActivity(intent);
	}
}
