/*
 * Reads the body of a pay-result query response and keeps only Sign, which optString makes empty
 * when the key is absent.
 */
package com.fentenix.interfaces.network.protocol.response;

import com.fentenix.interfaces.network.framwork.Response;

import org.json.JSONObject;

/**
 * The pay result of an order; Sign is the pay server's signature handed back to the host.
 */
public class QueryRsp extends Response {

	public String Sign = "";

	@Override
	public void bodyReadFrom(JSONObject json) {
		Sign = json.optString("Sign");
	}
}
