/*
 * Carries one bridge call's result string back to the page that made the call.
 */
package com.unionpay;

/** Takes a bridge handler's result (UPPayWapActivity.buildResult) back to the WAP page. */
interface WapCallback {
	void onCallback(String result);
}
