/*
 * Holds the order ID that HttpReqTask.query sends as the request's only body field.
 */
package com.fentenix.interfaces.network.protocol.request;

/**
 * Asks the pay server for an order's final pay result.
 */
public class QueryReq {

	public String OrderID;

	public QueryReq(String orderId) {
		OrderID = orderId;
	}
}
