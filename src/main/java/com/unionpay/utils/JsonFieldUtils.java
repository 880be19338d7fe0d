/*
 * Thin wrapper over optString, so a missing key gives "" rather than throwing.
 */
package com.unionpay.utils;

import org.json.JSONObject;

public final class JsonFieldUtils {
	/** The field as text, "" when it is missing. */
	public static String getString(JSONObject json, String key) {
		return json.optString(key);
	}
}
