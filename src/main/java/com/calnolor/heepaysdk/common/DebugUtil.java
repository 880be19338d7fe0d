/*
 * Static debugging helpers: one turns an exception into its message plus one line per stack frame,
 * one logs that text at error level, and one reads a JSON string field without throwing.
 */
package com.calnolor.heepaysdk.common;

import android.util.Log;

import org.json.JSONObject;

/**
 * 提供跟踪调试接口对象
 */
public class DebugUtil {
	/**
	 * 产生异常堆栈信息
	 */
	public static String GetExceptionStackString(Exception e) {
		// A null message appears here as the literal text "null".
		String strReturn = e.getMessage() + ":\n";
		StackTraceElement[] stk = e.getStackTrace();
		for (int i = 0; i < stk.length; ++i) {
			strReturn += stk[i].toString() + "\n";
		}
		return strReturn;
	}

	/**
	 * 记录调试日志
	 */
	public static void TraceException(Exception e, String info) {
		Log.e("Exception", info + "产生了例外：" + GetExceptionStackString(e));
	}
	
	public static String GetJsonString(JSONObject obj, String name){
		String res = null;
		try{
			res = obj.getString(name);
		}catch (Exception ex) {
			// Any failure, including a missing key or a non-convertible value, gives null instead
			// of an exception.
			res = null;
		}
		return res;
	}
}
