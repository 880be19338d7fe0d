package com.calnolor.heepay.service;

import android.content.DialogInterface;

final class DialogCloseListener implements DialogInterface.OnClickListener {
	DialogCloseListener(HeepayServiceHelper paramHeepayServiceHelper) {
	}

	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		paramDialogInterface.dismiss();
	}
}
