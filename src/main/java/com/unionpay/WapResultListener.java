/*
 * Contract for handling one page bridge call and answering it through the supplied callback.
 */
package com.unionpay;

/** A handler of the WAP page's bridge calls: the call's data in, its result out through the callback. */
interface WapResultListener {
	void onResult(String data, WapCallback callback);
}
