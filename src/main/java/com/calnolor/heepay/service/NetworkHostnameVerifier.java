/*
 * Hostname check that defers to HttpsURLConnection's default verifier on every call; the
 * NetworkManager given to the constructor is not kept.
 */
package com.calnolor.heepay.service;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

final class NetworkHostnameVerifier implements HostnameVerifier {
	NetworkHostnameVerifier(NetworkManager manager) {
	}

	public final boolean verify(String hostname, SSLSession session) {
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	}
}
