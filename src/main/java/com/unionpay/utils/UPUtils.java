/*
 * Static helpers in two groups. For configs, digest hashes text to hex, forConfig opens a Base64
 * sign with one of two fixed RSA public keys, and saveValue stores a string in the PREFS
 * preferences. For the network, server reads the base address from a system property, with a
 * built-in default. post writes a form body, returns the reply text and throws on any non-200
 * status.
 */
package com.unionpay.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The pay control's helpers: the digest and sign check of the downloaded configs, their
 * preferences, and the form posts to the UnionPay backend.
 */
public final class UPUtils {
	/** The preferences the downloaded configs are saved in. */
	public static final String PREFS = "UPPayPluginEx";

	/** The config servers' public keys, one for each mode: 0 production ("00"), 1 test ("01"). */
	private static final String[] CONFIG_KEYS = {
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDCIJPD3mXAG+yDx2DOT12sKoVjs4HYoLsanP5Gmz6eQIAg0FhQFSXhT3XPhypH5PRLpU4HSwwjbc2a7qfNCRcun/3eou8rnicmQgtffJPKvCoYwDXrMi6n1jsbfplHopnlajM009PXvQdG8HiPSfA+BwxpkQdmFZPgtQF63bdz8wIDAQAB",
			"MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCtrrdhm6LoouxwaeJ391PFr/PJynwAZ5OkL3JsjaZEzhp1LMlfaaQxiQ7eQ5m2bZJlamdBaPjj3SSyuBTpwJz08mVB603OSP0ycXpndcc5M0kowGpXi7GrFSzLdos9VvACYVHYJ5WRUeJCYPZwW8wKMbyiTDwKfgkrME4qR5ABIwIDAQAB"};

	/** The lower-case hex SHA-256 digest of the text's UTF-8 bytes. */
	public static String digest(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		// %02x on a byte prints its unsigned value, so -1 becomes "ff" and the result is always 64
		// hex characters.
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/** The text the config server signed, opened from the Base64 sign with the key of the mode. */
	public static String forConfig(int mode, String sign) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		// mode indexes CONFIG_KEYS, so only 0 and 1 work; any other value throws
		// ArrayIndexOutOfBoundsException.
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(CONFIG_KEYS[mode], Base64.NO_WRAP))));
		// Decrypting with the public key recovers what was signed with the matching private key; a
		// sign made with another key throws in doFinal.
		return new String(cipher.doFinal(Base64.decode(sign, Base64.NO_WRAP)), StandardCharsets.UTF_8);
	}

	public static void saveValue(Context context, String value, String key) {
		// Takes the value before the key; commit writes synchronously and its boolean result is
		// ignored.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** The pay server's address: the system property "pay.server". */
	public static String server() {
		return System.getProperty("pay.server", "http://127.0.0.1:8800");
	}

	/** Posts the form to the path on the pay server and returns the reply's text. */
	public static String post(String path, String form) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(server() + path).openConnection();
		// The connect and each read give up after 10 seconds, so a stalled server raises an
		// exception instead of hanging the worker thread.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		// Any status other than 200 becomes an IOException naming the path and code, for example
		// "/unionpay/order: HTTP 500".
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(path + ": HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			text.write(buf, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
}
