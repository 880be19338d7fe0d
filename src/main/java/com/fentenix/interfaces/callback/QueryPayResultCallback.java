/*
 * Callers get one of three outcomes: success with the decoded QueryRsp, or failure with a code and
 * message, optionally with a detail object.
 */
package com.fentenix.interfaces.callback;

import com.fentenix.interfaces.network.protocol.response.QueryRsp;

/**
 * Outcome of QueryPayResult.queryPayResult.
 */
public interface QueryPayResultCallback {

    void onQueryPayResultSuccess(QueryRsp rsp);

    void onQueryPayResultFail(int code, String msg);

    /**
     * detail is "" for 6420 and the decoded QueryRsp for 6903 and 6904.
     */
    void onQueryPayResultFail(int code, String msg, Object detail);
}
