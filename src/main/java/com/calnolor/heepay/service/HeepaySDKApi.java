/*
 * A single shared instance whose query does a blocking GET of the version path on the server named
 * by the pay.server system property. It turns the JSON answer into a VersionInfo inside a
 * ReturnValue.
 */
package com.calnolor.heepay.service;

import android.content.Context;

import com.calnolor.heepaysdk.common.ReturnValue;

import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 安全支付服务的版本查询接口
 */
public class HeepaySDKApi {
	/** 版本服务器地址取自设置 pay.server */
	static final String VERSION_PATH = "/heepay/version";

	/**
	 * Created eagerly when the class loads, so getInstance needs no lock.
	 */
	private static HeepaySDKApi instance = new HeepaySDKApi();

	private Context mContext;

	public static HeepaySDKApi getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	/**
	 * 查询安全支付服务的最新版本
	 * 
	 * @return 无错误时 returnObject 为 VersionInfo
	 */
	public ReturnValue InitHeepayService() throws Exception {
		URL url = new URL(System.getProperty("pay.server", "http://127.0.0.1:8800")
				+ VERSION_PATH);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// Thirty-second limits on connecting and reading make a stalled server end in an exception
		// rather than a hang.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			// A non-200 status comes back as a ReturnValue built with true and a message, not as
			// an exception.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return new ReturnValue(true, "version check failed: " + conn.getResponseCode());
			JSONObject json = new JSONObject(BaseHelper.convertStreamToString(conn.getInputStream()));
			VersionInfo versionInfo = new VersionInfo();
			// appVer is required, so getInt throws JSONException when it is missing; verName falls
			// back to an empty string and downloadUrl to null.
			versionInfo.setAppVer(json.getInt("appVer"));
			versionInfo.setVerName(json.optString("verName"));
			versionInfo.setDownloadUrl(json.optString("downloadUrl", null));
			ReturnValue rv = new ReturnValue();
			rv.setReturnObject(versionInfo);
			return rv;
		} finally {
			// Runs on every path, the early return and exceptions included.
			conn.disconnect();
		}
	}
}
