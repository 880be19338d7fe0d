/*
 * Holds the host package's details, fixed at construction, and writes them out as the Package
 * object of a stats report.
 */
package com.fentenix.stats.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host app's package, as the stats reports send it.
 */
public class StatsPackageInfo {

    private final String name;
    private final String packageName;
    private final String versionCode;
    private final String firstInstallTime;
    private final String extra;

    public StatsPackageInfo(String name, String packageName, String versionCode, String firstInstallTime, String extra) {
        this.name = name;
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.firstInstallTime = firstInstallTime;
        this.extra = extra;
    }

    /**
     * put drops a null field from the object; all five values are written as strings, including
     * VersionCode and FirstInstallTime.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("Name", name).put("PackageName", packageName).put("VersionCode", versionCode)
                .put("FirstInstallTime", firstInstallTime).put("Extra", extra);
    }
}
