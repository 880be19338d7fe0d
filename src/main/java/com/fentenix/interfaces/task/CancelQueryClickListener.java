/*
 * Negative button of the retry dialog that QueryResultListener shows once its retries run out.
 */
package com.fentenix.interfaces.task;

import android.content.DialogInterface;

import com.fentenix.sdk.main.FenteNix;

/**
 * "取消查询": stops querying. The result is still unknown, so it is reported as PAY_ING.
 */
class CancelQueryClickListener implements DialogInterface.OnClickListener {
    final QueryResultListener listener;

    CancelQueryClickListener(QueryResultListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        // dismissPD sets stopped and removes the pending resends before the callback hears of the
        // cancel, so no queued request can report a result afterwards.
        this.listener.dismissPD();
        if(this.listener.callback != null) {
            this.listener.callback.onQueryPayResultFail(FenteNix.PAY_ING, "取消查询");
        }
    }
}
