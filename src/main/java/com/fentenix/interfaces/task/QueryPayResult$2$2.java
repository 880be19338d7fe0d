package com.fentenix.interfaces.task;

import android.content.DialogInterface;

/**
 * "继续查询": runs the whole query again (handler message 3) with a fresh retry budget.
 */
class QueryPayResult$2$2 implements DialogInterface.OnClickListener {
    final QueryPayResult$2 outer;

    QueryPayResult$2$2(QueryPayResult$2 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
        QueryPayResult owner = this.outer.payResult;
        owner.remainingRetries = owner.maxRetries;
        owner.handler.sendEmptyMessage(3);
    }
}
