/*
 * Supplies a base Activity with helpers for subclasses: a network check, stream-to-string reading,
 * substring extraction between markers, a reused long Toast, blank-string tests and resource
 * lookup. Only showToast keeps state between calls, reusing the Toast held in mToast.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Activity的基类实现了一些常用的方法
 * 
 */
public class BaseActivity extends Activity {

	private Toast mToast = null;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	/**
	 * Returns true only when an active network exists and reports itself connected; with no active
	 * network getActiveNetworkInfo gives null and the result is false.
	 */
	protected boolean isNetWorkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();

		if (info != null && info.isConnected()) {
			return true;
		}
		return false;

	}

	/**
	 * 将输入流按行读取并拼接成字符串（不保留换行符）
	 * 
	 * @param tInputStream
	 * @return 读取失败时返回null
	 */
	public static String getStreamString(InputStream tInputStream) {
		BufferedReader tBufferedReader = null;
		try {
			tBufferedReader = new BufferedReader(new InputStreamReader(
					tInputStream));
			StringBuffer tStringBuffer = new StringBuffer();
			String sTempOneLine = new String("");
			// Lines are appended with their terminators dropped, so "ab\ncd" yields "abcd"; any
			// read failure returns null instead of a partial string.
			while ((sTempOneLine = tBufferedReader.readLine()) != null) {
				tStringBuffer.append(sTempOneLine);
			}
			return tStringBuffer.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	protected String getSubStr(String xmlinfo, String beginString,
			String endString) {
		// Both markers are searched from the start, so the first occurrence of each is used;
		// endString must appear at or after the end of beginString, otherwise substring throws.
		// For "<a>1</a>" with "<a>" and "</a>" the result is "1".
		int begin = xmlinfo.indexOf(beginString);
		int end = xmlinfo.indexOf(endString);
		if (begin == -1 || end == -1) {
			return null;
		}
		return xmlinfo
				.substring(begin + beginString.length(), end);
	}

	protected void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		} else {
			mToast.setText(text);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	public static boolean isNull(String str) {
		return null == str || str.trim().length() <= 0
				|| "null".equalsIgnoreCase(str);
	}

	protected String clearBlank(String str) {
		return str.replaceAll(" ", "");
	}
	
	/**
	 * 根据ID获取字符串
	 * @param resId
	 * @return
	 */
	protected String getResText(int resId){
		return getResources().getString(resId);
	}
}
