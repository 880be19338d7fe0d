/*
 * Integer codes for the requests and messages passed between the service helper, its handlers and
 * callers, plus the bundled service apk file name and a download address.
 */
package com.calnolor.heepay.service;

public class HeepaySDKConstant {

	public static final String SERVICE_NAME = "HeepayService.apk";
	/**
	 * Not final, so this address can be reassigned at runtime.
	 */
	public static String DOWNLOAD_URL = "https://downloads.example/Download/Android_PaySdkService.apk";
	
	public static final int BASE_ID = 0;
	public static final int RQF_PAY = BASE_ID + 1;
	public static final int RQF_INSTALL_CHECK = BASE_ID + 2;
	public static final int RQF_DOWNLOAD_CHECK = BASE_ID + 3;

	
	/**
	 * Message codes start at 1024*1024 = 1048576, so they never collide with the request codes 1
	 * to 3. For example, MESSAGETYPE_FAIL is 0 + 1048576 + 1 = 1048577.
	 */
	public static final int MESSAGETYPE_SUCCESS = BASE_ID + 1024*1024;
	public static final int MESSAGETYPE_FAIL = BASE_ID + 1024*1024 + 1;
	public static final int REQUEST_PAY = BASE_ID + 1024*1024 + 2;
	public static final int PAYRESULT_OVER = BASE_ID + 1024*1024 + 3;
	public static final int PAYRESULT_FAIL = BASE_ID + 1024*1024 + 4;
	public static final int CHECK_INSTALL = BASE_ID + 1024*1024 + 5;
	public static final int CHECK_UNINSTALL = BASE_ID + 1024*1024 + 6;
	public static final int DOWNLOAD_SUCCESS = BASE_ID + 1024*1024 + 7;
	public static final int DOWNLOAD_FAILED = BASE_ID + 1024*1024 + 8;	
	public static final int SHOW_DOWNLOAD_DIALOG = BASE_ID + 1024*1024 + 9;

}
