/*
 * Holds the identifying fields sent as the Header of each stats report, including the command and
 * the numeric platform id.
 */
package com.fentenix.stats.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header of every stats report.
 */
public class InitRequestHeader {

    private final String version;
    private final String versionSdk;
    private final String deviceId;
    private final String appId;
    private final String cmd;
    private final int platId;

    public InitRequestHeader(String version, String versionSdk, String deviceId, String appId, String cmd, int platId) {
        this.version = version;
        this.versionSdk = versionSdk;
        this.deviceId = deviceId;
        this.appId = appId;
        this.cmd = cmd;
        this.platId = platId;
    }

    /**
     * platId is written as a number and the other fields as strings; put drops a null string field
     * instead of writing it, and Version_SDK keeps its underscore.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Version", version).put("Version_SDK", versionSdk).put("DeviceID", deviceId)
                .put("AppID", appId).put("Cmd", cmd).put("PlatID", platId);
    }
}
