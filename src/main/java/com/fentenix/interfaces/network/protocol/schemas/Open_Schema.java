/*
 * Reads the open-platform bind state from the Open object of the cashier response.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONObject;

/**
 * The game account's open-platform state; Bind 0 means not yet bound.
 */
public class Open_Schema extends ABSIO {

	public int Bind;

	@Override
	public void readFrom(JSONObject json) {
		// A null object leaves Bind at 0, which reads the same as not bound.
		if (json != null)
			Bind = json.optInt("Bind");
	}

	@Override
	public JSONObject writeTo(JSONObject json) {
		return null;
	}
}
