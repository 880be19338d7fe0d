/*
 * Subclasses fill themselves from JSON with readFrom and write their fields into a given object
 * with writeTo.
 */
package com.fentenix.interfaces.network.framwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A protocol object that reads itself from and writes itself to JSON.
 */
public abstract class ABSIO {

	public abstract void readFrom(JSONObject json) throws JSONException;

	public abstract JSONObject writeTo(JSONObject json) throws JSONException;
}
