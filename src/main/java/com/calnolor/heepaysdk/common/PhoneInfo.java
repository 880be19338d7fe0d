/*
 * Keeps one shared record of phone identifiers. CalcPhoneInfo reads the line number, SIM serial,
 * IMEI and a device ID from TelephonyManager, then encrypts a summary of them with 3DES into
 * clientInfo. The getters return the stored values, which stay empty strings until that call or a
 * setter fills them.
 */
package com.calnolor.heepaysdk.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 移动终端安全码公开访问接口对象
 */
public class PhoneInfo {
	private String line1Number = "";
	private String phoneId = "";
	private String clientInfo = "";
	private String inputPhoneNo = ""; // 用户输入引用的用户手机号码

	private String simSerial = ""; // SIM卡-序列号
	private String imei = ""; // IMEI

	public static PhoneInfo getInstance() {
		return instance;
	}

	/**
	 * 获取移动终端特征码
	 */
	public String GetPhoneCode() {
		return line1Number;
	}

	public String GetSimCode() {
		return simSerial;
	}

	public String GetIMeiCode() {
		return imei;
	}

	/**
	 * 获取用户输入引用的手机号码
	 */
	public String GetInputPhoneNo() {
		return inputPhoneNo;
	}

	/**
	 * 优先得到用户输入的手机号码，此手机号码是可以被替换的
	 * 
	 * @return 最终返回的电话号码
	 */
	public String GetPhoneNumber() {
		// A non-empty user-entered number overrides the line number; setting it to null or empty
		// falls back again.
		return inputPhoneNo.length() > 0 ? inputPhoneNo : line1Number;
	}

	/**
	 * 设置移动终端特征码
	 */
	public void SetPhoneCode(String code) {
		line1Number = code == null ? "" : code;
	}

	/**
	 * 设置用户手机号
	 */
	public void SetInputPhoneNo(String code) {
		inputPhoneNo = code == null ? "" : code;
	}

	/**
	 * 获取手机设备ID
	 */
	public String GetPhoneID() {
		return phoneId;
	}

	/**
	 * 获取手机客户端信息的加密串
	 */
	public String GetClientInfo() {
		return clientInfo;
	}

	/**
	 * 计算手机安全码特征串
	 * 
	 * @param context 当前的调用上下文
	 */
	public boolean CalcPhoneInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// On this early return, fields from any earlier call are left unchanged.
		if (null == tm)
			return false;

		line1Number = tm.getLine1Number(); // 可能为null
		if (null == line1Number) {
			line1Number = "";
		}

		// Unlike line1Number, these two fields are not defaulted and may be null after this call.
		simSerial = tm.getSimSerialNumber(); // SIM卡-序列号
		imei = tm.getDeviceId(); // IMEI

		// ========== 得到用户的手机设备号 ==========
		phoneId = tm.getDeviceId();

		// ========== 设备号不可用时，就得到一个随机数 ==========
		if ((null == phoneId) || (phoneId.equals("000000000000000"))) {
			// The fallback is a random integer from 0 to 999999, so it differs on each call that
			// lacks a device ID.
			phoneId = Integer.toString((int) (Math.random() * 1000000));
		}

		// Uses phoneId before truncation, and queries the IMEI and SIM serial again.
		clientInfo = "line1=" + line1Number + ", phoneID=" + phoneId
				+ ", imei=" + tm.getDeviceId() + ", sim="
				+ tm.getSimSerialNumber() + ", simOp="
				+ tm.getSimOperator() + ", simIso="
				+ tm.getSimCountryIso();

		try {
			clientInfo = WebEncrypt.Encrypt3Des(clientInfo,
					"REPLACE_WITH_3DES_KEY_24", "ToHex16");
		} catch (Exception ex) {
			// The other fields keep their new values, and phoneId skips the truncation below.
			clientInfo = "";
			return false;
		}
		int len = phoneId.length();
		if (len > 10) {
			// Keeps the last ten characters, so 123456789012345 becomes 6789012345.
			phoneId = phoneId.substring(len - 10, len);
		}

		return true;
	}

	/** 使用单例方式访问公开接口 */
	private static PhoneInfo instance = new PhoneInfo();

	private PhoneInfo() {
	};
}
