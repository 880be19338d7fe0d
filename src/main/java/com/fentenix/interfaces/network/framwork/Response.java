/*
 * decodeJson builds a subclass by reflection and reads the shared header and then the body from
 * the same object; subclasses override bodyReadFrom.
 */
package com.fentenix.interfaces.network.framwork;

import com.fentenix.utils.Logger;

import org.json.JSONObject;

/**
 * A pay server response: the header fields and the body fields stand side by side in one JSON
 * object.
 */
public class Response {

	protected ABSHeader mHeader;

	/**
	 * Returns null when json cannot be decoded as cls.
	 */
	public static Response decodeJson(Class<?> cls, JSONObject json) {
		try {
			// cls must be a Response subclass with an accessible no-argument constructor;
			// otherwise newInstance or the cast fails and null comes back.
			Response response = (Response) cls.newInstance();
			response.mHeader = new ABSHeader();
			response.mHeader.readFrom(json);
			response.bodyReadFrom(json);
			return response;
		} catch (Exception e) {
			Logger.error("undecodable response " + e);
			return null;
		}
	}

	public ABSHeader getmHeader() {
		return mHeader;
	}

	/**
	 * Empty by default, so a subclass without body fields decodes its header only.
	 */
	public void bodyReadFrom(JSONObject json) {
	}
}
