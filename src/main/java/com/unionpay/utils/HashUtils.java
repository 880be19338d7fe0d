/*
 * Base64-encodes a string's UTF-8 bytes with NO_WRAP, so the result is a single line.
 */
package com.unionpay.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public final class HashUtils {
	/** A digest's text as Base64 (no line breaks), the form the config server signs. */
	public static String encode(String digest) {
		return Base64.encodeToString(digest.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
