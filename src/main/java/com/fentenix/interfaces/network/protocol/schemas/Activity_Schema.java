/*
 * Reads a promotion's Url from its JSON object, where a missing key gives an empty string rather
 * than null.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

/**
 * A merchant's promotion; Url is the page the cashier's notice opens.
 */
public class Activity_Schema extends ABSIO {

	public String Url;

	@Override
	public void readFrom(JSONObject json) {
		Url = json.optString("Url");
	}

	@Override
	public JSONObject writeTo(JSONObject json) {
		return null;
	}
}
