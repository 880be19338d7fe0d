/*
 * Button listener whose only effect is dismissing its dialog; the helper given to the constructor
 * is not kept.
 */
package com.calnolor.heepay.service;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
	DialogCloseListener(HeepayServiceHelper helper) {
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
