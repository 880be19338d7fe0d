/*
 * Reads the order's price, in fen, from the FeeInfo object of the cashier response.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order's fee; Price is in fen.
 */
public class Feeinfo_Schema extends ABSIO {

	public int Price;

	@Override
	public void readFrom(JSONObject json) throws JSONException {
		// getInt throws when Price is absent or not a number, which makes readCashier fail and the
		// cashier report PAY_ERROR.
		Price = json.getInt("Price");
	}

	@Override
	public JSONObject writeTo(JSONObject json) {
		return null;
	}
}
