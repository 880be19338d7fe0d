/*
 * Dialog button handler that, on any click, passes its stored context to UPPayAssistEx.closeCaller
 * and ignores which button was pressed.
 */
package com.unionpay;

import android.content.Context;
import android.content.DialogInterface;

final class CloseClickListener implements DialogInterface.OnClickListener {
	final Context context;
	
	CloseClickListener(final Context context) {
        super();
        this.context = context;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		UPPayAssistEx.closeCaller(context);
	}
}
