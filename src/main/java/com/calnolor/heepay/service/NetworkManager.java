/*
 * Downloads a URL's body to a file over a blocking connection. It answers false for a non-200
 * status and true once every byte is written.
 */
package com.calnolor.heepay.service;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class NetworkManager {
	public NetworkManager(Context context) {
	}

	/**
	 * 下载文件到指定路径
	 * 
	 * @return 服务器应答200且文件写完返回true
	 */
	public boolean urlDownloadToFile(Context context, String url, String filePath)
			throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		if (conn instanceof HttpsURLConnection)
			((HttpsURLConnection) conn).setHostnameVerifier(new NetworkHostnameVerifier(this));
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(30000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream is = conn.getInputStream();
			// An existing file at filePath is truncated and overwritten.
			FileOutputStream fos = new FileOutputStream(new File(filePath));
			byte[] temp = new byte[4096];
			int i = 0;
			// read returns -1 at the end of the stream, which stops the loop; each pass copies at
			// most 4096 bytes.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			return true;
		} finally {
			// Runs on every path, including the early false return and exceptions.
			conn.disconnect();
		}
	}
}
