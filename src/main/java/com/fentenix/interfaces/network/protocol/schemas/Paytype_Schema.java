/*
 * Describes one payment method offered by the server and reads its limits and options from a JSON
 * entry. readFrom sets only the fields whose keys are present and leaves the rest at their
 * defaults. supportPaytype tells callers whether a PayType code is one of the account codes this
 * client handles.
 */
package com.fentenix.interfaces.network.protocol.schemas;

import com.fentenix.interfaces.network.framwork.ABSIO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Paytype_Schema extends ABSIO {

	/**
	 * PAY_ACCOUNT codes are the values PayType is checked against; the PAY_CHANNEL codes are a
	 * separate numbering, and the two share 30, 31 and 32.
	 */
	public static final int PAY_ACCOUNT_SHENZHOUFU = 1;
	public static final int PAY_ACCOUNT_UPPAY = 4;// 银联
	public static final int PAY_ACCOUNT_ALIPAY = 401;
	public static final int PAY_ACCOUNT_TENPAY = 502;
	public static final int PAY_ACCOUNT_WEIXIN_PAY = 403;
	public static final int PAY_ACCOUNT_MORE = -1;
	public static final int PAY_ACCOUNT_MOBILE = 30;
	public static final int PAY_ACCOUNT_UNICOM = 31;
	public static final int PAY_ACCOUNT_TELCOM = 32;

	public static final int PAY_CHANNEL_ALIPAY = 1;
	public static final int PAY_CHANNEL_SHENZHOUFU = 2;
	public static final int PAY_CHANNEL_MOBILE = 30;
	public static final int PAY_CHANNEL_UNICOM = 31;
	public static final int PAY_CHANNEL_TELCOM = 32;
	public static final int PAY_CHANNEL_WEIXIN_WAP = 103;
	public static final int PAY_CHANNEL_TENPAY_WAP = 106;
	public static final int PAY_CHANNEL_UPPAY = 107;
	/**
	 * Only five account codes count as supported: mobile, unicom, telcom and MORE are defined but
	 * absent, so supportPaytype(30) is false while supportPaytype(401) is true.
	 */
	private static Integer[] SUPPORTED_PAY_TYPES = { PAY_ACCOUNT_SHENZHOUFU, PAY_ACCOUNT_UPPAY, PAY_ACCOUNT_ALIPAY, PAY_ACCOUNT_TENPAY, PAY_ACCOUNT_WEIXIN_PAY };
	public int PayType;// 类型
	public String PayTypeDesc;// 描述
	public int Discount;
	public int RechrRate; // 充值比例
	public int IfSplit; // 是否拆分
	public int Minpayfee; // 最小金额
	public int MaxPayFee; // 最大金额
	public int fastPayIndex = 0;
	public int reqPayPwd = 0; // 是否需要验证密码

	public static boolean supportPaytype(int payType) {
		// The array is copied into a new list on each call so contains can be used; the int
		// argument is boxed and compared by value.
		List<Integer> arr = new ArrayList<Integer>();
		Collections.addAll(arr, SUPPORTED_PAY_TYPES);
		return arr.contains(payType);

	}

	@Override
	public void readFrom(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		if (json.has("PayType"))
			PayType = json.getInt("PayType");

		if (json.has("PayTypeDesc"))
			PayTypeDesc = json.getString("PayTypeDesc");

		if (json.has("Discount"))
			Discount = json.getInt("Discount");

		if (json.has("RechrRate"))
			RechrRate = json.getInt("RechrRate");

		if (json.has("IfSplit"))
			IfSplit = json.getInt("IfSplit");

		if (json.has("Minpayfee"))
			Minpayfee = json.getInt("Minpayfee");
		// Server keys are spelled differently from the fields: Maxpayfee fills MaxPayFee and
		// IfCheckPwd fills reqPayPwd, which stays 0 when the key is absent. fastPayIndex is never
		// read from JSON.
		if (json.has("Maxpayfee"))
			MaxPayFee = json.getInt("Maxpayfee");
		if (json.has("IfCheckPwd"))
			reqPayPwd = json.getInt("IfCheckPwd");
	}

	@Override
	public JSONObject writeTo(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		return null;
	}

}
