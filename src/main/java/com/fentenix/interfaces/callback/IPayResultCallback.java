/*
 * The callback type that CallbackUtil keeps for the payment in progress; the host implements its
 * one method.
 */
package com.fentenix.interfaces.callback;

/**
 * The host's result of FenteNix.startPay: 0 success (signvalue is the pay server's sign),
 * 2 cancel, 3 error, 4 paying, 999 system error, or the pay server's own code.
 */
public interface IPayResultCallback {

    void onPayResult(int resultCode, String signvalue, String resultInfo);
}
