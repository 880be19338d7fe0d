/*
 * Positive button of the retry dialog that QueryResultListener.promptRetry shows.
 */
package com.fentenix.interfaces.task;

import android.content.DialogInterface;

/**
 * "继续查询": runs the whole query again (handler message 3) with a fresh retry budget.
 */
class ContinueQueryClickListener implements DialogInterface.OnClickListener {
    final QueryResultListener listener;

    ContinueQueryClickListener(QueryResultListener listener) {
        this.listener = listener;
    }

    public void onClick(DialogInterface dialog, int which) {
        QueryPayResult owner = this.listener.payResult;
        // The budget is restored first, so the new round can again resend up to maxRetries times
        // before the dialog returns.
        owner.remainingRetries = owner.maxRetries;
        owner.handler.sendEmptyMessage(3);
    }
}
