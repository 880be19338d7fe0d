package com.fentenix.interfaces.task;

import android.content.DialogInterface;

import com.fentenix.sdk.main.FenteNix;

/**
 * "取消查询": stops querying. The result is still unknown, so it is reported as PAY_ING.
 */
class QueryPayResult$2$1 implements DialogInterface.OnClickListener {
    final QueryPayResult$2 outer;

    QueryPayResult$2$1(QueryPayResult$2 outer) {
        this.outer = outer;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.outer.dismissPD();
        if(this.outer.callback != null) {
            this.outer.callback.onQueryPayResultFail(FenteNix.PAY_ING, "取消查询");
        }
    }
}
