/*
 * Builds Message objects from the global pool for this package's handlers, setting what and an
 * optional payload: a string, the text of a ReturnValue or its return object.
 */
package com.calnolor.heepay.service;

import android.os.Message;

import com.calnolor.heepaysdk.common.ReturnValue;

public class MessageUtil {
	
	/**
	 * Holds only the last message built; every call replaces it.
	 */
	private static Message sharedMessage;
	
	public static Message getMessage(int what){
		sharedMessage = Message.obtain();
		sharedMessage.what = what;
		return sharedMessage;
	}
	
	public static Message getMessage(int what, String obj){
		sharedMessage = Message.obtain();
		sharedMessage.what = what;
		sharedMessage.obj = obj;
		return sharedMessage;
	}
	
	public static Message getMessage(int what, ReturnValue returnValue){
		sharedMessage = Message.obtain();
		sharedMessage.what = what;
		sharedMessage.obj = returnValue.getMessage();
		return sharedMessage;
	}
	
	/**
	 * Unlike getMessage with a ReturnValue, puts getReturnObject into obj instead of getMessage.
	 */
	public static Message getReturnInfo(int what, ReturnValue returnValue){
		sharedMessage = Message.obtain();
		sharedMessage.what = what;
		sharedMessage.obj = returnValue.getReturnObject();
		return sharedMessage;		
	}
}
