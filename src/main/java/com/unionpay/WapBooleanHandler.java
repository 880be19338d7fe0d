/*
 * Turns a string result into the activity's paying flag and always reports success back when a
 * callback is given.
 */
package com.unionpay;

final class WapBooleanHandler implements WapResultListener {
	final UPPayWapActivity activity;
	
	WapBooleanHandler(final UPPayWapActivity wapActivity) {
        super();
        this.activity = wapActivity;
    }
	
	@Override
	public final void onResult(String s, WapCallback wapcallback) {
		// Any value except a case-insensitive "true", including null, gives false.
		boolean flag = Boolean.parseBoolean(s);
        UPPayWapActivity.setPaying(activity, flag);
        if(wapcallback != null){
        	wapcallback.onCallback(UPPayWapActivity.buildResult("0","success",null));
        }
		
	}
}
