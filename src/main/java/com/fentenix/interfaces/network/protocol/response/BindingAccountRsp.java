/*
 * Filled by Response.decodeJson through bodyReadFrom, after the header.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;
import com.fentenix.interfaces.network.protocol.schemas.Open_Schema;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Result of binding the game account: its open-platform state and the accounts bound to it.
 */
public class BindingAccountRsp extends Response {

	public Open_Schema Open = new Open_Schema();
	public JSONArray OInfs;

	@Override
	public void bodyReadFrom(JSONObject json) {
		// optJSONObject gives null when Open is missing, and that null is passed to
		// Open_Schema.readFrom.
		Open.readFrom(json.optJSONObject("Open"));
		// OInfs stays null when the array is absent.
		OInfs = json.optJSONArray("OInfs");
	}
}
