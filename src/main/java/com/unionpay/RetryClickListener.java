/*
 * Dialog button handler that retries the launch with the following config entry.
 */
package com.unionpay;

import android.content.Context;
import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
	final Context context;
	
	RetryClickListener(final Context context) {
        super();
        this.context = context;
    }
	
	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		// The shared index is advanced before launchEntry reads it, so each click skips one entry,
		// for example from 2 to 3.
		UPPayAssistEx.launchEntry(context, UPPayAssistEx.configList, ++UPPayAssistEx.configIndex);
        dialogInterface.dismiss();
	}
}
