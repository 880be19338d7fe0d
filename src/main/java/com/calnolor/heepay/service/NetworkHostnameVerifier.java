package com.calnolor.heepay.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class NetworkHostnameVerifier implements HostnameVerifier {
	NetworkHostnameVerifier(NetworkManager paramNetworkManager) {
	}

	public final boolean verify(String paramString, SSLSession paramSSLSession) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(paramString, paramSSLSession);
	}
}
