/*
 * Answers two questions about the host. It reads the ACID meta-data tag through the
 * PackageManager, using the SdkConfig context, and it judges whether SDKMain has lost its order
 * state by a missing fee.
 */
package com.fentenix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fentenix.SdkConfig;
import com.fentenix.sdk.main.SDKMain;

/**
 * Facts about the host app: its ACID tag and whether the SDK's order state is still there.
 */
public class AppInfo {

    /**
     * The tag the host app carries as the application meta-data "ACID"; "999" means not tagged.
     */
    public static String getAcid() {
        Context context = SdkConfig.getInstance().getContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // A value of any type is turned into its string form; for example, an integer 12 in
            // the manifest gives "12".
            if (metaData != null && metaData.get("ACID") != null) {
                return String.valueOf(metaData.get("ACID"));
            }
        } catch (Exception e) {
            // Any failure in the lookup falls through to the untagged value.
            Logger.error("ACID not readable " + e);
        }
        return "999";
    }

    /**
     * A pay screen made again after the process was killed finds no order in SDKMain.
     */
    public static boolean isProcessRecreated(Activity activity) {
        // Same test as isMemoryAbnormal: a process started again has a fresh SDKMain singleton,
        // whose curFeeInfo is null.
        return isMemoryAbnormal(activity);
    }

    /**
     * True when SDKMain holds no order to show.
     */
    public static boolean isMemoryAbnormal(Activity activity) {
        // curFeeInfo is set only by readCashier, so null also means that no cashier response has
        // been read yet in this process.
        return SDKMain.getInstance().getCurFeeInfo() == null;
    }
}
