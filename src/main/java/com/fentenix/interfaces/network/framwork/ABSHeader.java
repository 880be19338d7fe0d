/*
 * Builds and parses the common header block that request and response JSON messages share. writeTo
 * stamps platform, device, app, locale and version fields onto an outgoing object, and readFrom
 * copies any header keys found in a reply back into the fields, including RetCode and ErrMsg. The
 * static String constants are the JSON key names that both methods use.
 */
package com.fentenix.interfaces.network.framwork;

import android.text.TextUtils;

import com.fentenix.SdkConfig;
import com.fentenix.utils.AppInfo;
import com.fentenix.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ABSHeader extends ABSIO {

	/**
	 * RetCode starts at this value, so a header whose reply never supplied RetCode reads as a
	 * network failure rather than SUCCESS.
	 */
	public static final int RETCODE_NETWORK_EXCEPTION = -1;
	public static final int SUCCESS = 0;
	/**
	 * PlatID, DeviceType and Version are static, so readFrom on any header overwrites them for
	 * every header written afterwards.
	 */
	public static int PlatID = 10000;
	public static int DeviceType = 100;
	public int OsType = 1;
	public String TerminalID = null;
	public String ACID = "999";
	public static String Version = "3.4.7-douM";
	public static String Version_SDK = "3.4.7-douM_1.0";
	public String TokenID = "";
	public int RetCode = RETCODE_NETWORK_EXCEPTION;
	public String ErrMsg = "";
	public String mCountry = "CHN";
	public String mLang = "CHS";
	public String mCurrency = "RMB";
	public String SDKType_values = "1001";
	public static String F_values = "1";
	public static String Plat_ID = "PlatID";
	public static String Cmd_ID = "CmdID";
	public static String Device_Type = "DeviceType";
	public static String Os_Type = "OsType";
	public static String Terminal_ID = "TerminalID";
	public static String AC_ID = "ACID";
	public static String VERSION = "Version";
	public static String VERSION_SDK = "Version_SDK";
	public static String Token_ID = "TokenID";
	public static String Ret_Code = "RetCode";
	public static String Err_Msg = "ErrMsg";
	public static String Country = "Country";
	public static String Lang = "Lang";
	public static String Currency = "Currency";
	public static String APP_ID = "AppID";
	public static String SDKType_key = "SDKType";
	public static String F_Key = "F";

	@Override
	public JSONObject writeTo(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}

		json.put(Plat_ID, PlatID);
		json.put(Device_Type, DeviceType);
		json.put(Os_Type, OsType);
		// Terminal and AC ids are fetched from DeviceInfo and AppInfo on each write, not taken
		// from the TerminalID and ACID fields, which only readFrom sets.
		json.put(Terminal_ID, DeviceInfo.getTerminalId());
		json.put(AC_ID, AppInfo.getAcid());
		// The token key is left out entirely when TokenID is null or empty.
		if (!TextUtils.isEmpty(TokenID)) {
			json.put(Token_ID, TokenID);
		}
		json.put(F_Key, F_values);

		json.put(Country, mCountry);
		json.put(Lang, mLang);
		json.put(Currency, mCurrency);
		json.put(VERSION, Version);
		json.put(VERSION_SDK, Version_SDK);
		json.put(SDKType_key, SDKType_values);
		json.put(APP_ID, SdkConfig.getInstance().appId);

		return json;
	}

	@Override
	public void readFrom(JSONObject json) throws JSONException {
		if (json == null) {
			return;
		}
		if (json.has(Plat_ID)) {
			// The casts need a JSON integer here and strings for the string keys; a value of any
			// other type throws ClassCastException.
			PlatID = (Integer)json.get(Plat_ID);
		}
		if (json.has(Device_Type)) {
			DeviceType = (Integer)json.get(Device_Type);
		}
		if (json.has(Os_Type)) {
			OsType = (Integer)json.get(Os_Type);
		}
		if (json.has(Terminal_ID)) {
			TerminalID = (String)json.get(Terminal_ID);
		}
		if (json.has(AC_ID)) {
			ACID = (String)json.get(AC_ID);
		}
		if (json.has(VERSION)) {
			Version = (String)json.get(VERSION);
		}

		if (json.has(Ret_Code)) {
			RetCode = (Integer)json.get(Ret_Code);
		}
		if (json.has(Err_Msg)) {
			ErrMsg = (String)json.get(Err_Msg);
		}

	}

}
