/*
 * Exposes the SDK's two public entry points, init and startPay. init checks its arguments and
 * writes a landscape flag to the "fentenix_config" preferences. It then stores the appId in a
 * static field and in SdkConfig, builds the init header and package info, and starts and flushes
 * the statistics reporter. startPay reads the appId that init stored, so it passes an empty string
 * if init has not run. It validates its inputs, rejects calls that come too close together,
 * installs a wrapping result callback and hands control to SDKMain. Results reach the caller
 * through IPayResultCallback as the PAY_ constants or other numeric codes.
 */
package com.fentenix.sdk.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.fentenix.SdkConfig;
import com.fentenix.stats.bean.DeviceStats;
import com.fentenix.stats.bean.InitRequestHeader;
import com.fentenix.stats.bean.StatsPackageInfo;
import com.fentenix.stats.report.StatsReporter;
import com.fentenix.interfaces.callback.CallbackUtil;
import com.fentenix.interfaces.callback.IPayResultCallback;
import com.fentenix.interfaces.network.framwork.ABSHeader;
import com.fentenix.utils.AppInfo;
import com.fentenix.utils.DeviceUtils;
import com.fentenix.utils.EventTracker;
import com.fentenix.utils.Logger;

/**
 * Entry point of the payment SDK: init and startPay.
 */
public class FenteNix {

    /**
     * trading success
     */
    public static final int PAY_SUCCESS = 0;
    /**
     * transaction cancel
     */
    public static final int PAY_CANCEL = 2;
    /**
     * trading failure
     */
    public static final int PAY_ERROR = 3;

    /**
     * in the transaction
     */
    public static final int PAY_ING = 4;
    /**
     * default failure code
     */
    public static final int PAY_FAIL_DEFAULT = 999;
    /**
     * appId passed to init
     */
    private static String appId = "";
    /**
     * last click time.
     */
    private static long lastClickTime;

    /**
     * Returns the acid from AppInfo, but swaps an empty value or "999" for a fixed placeholder
     * message, so callers never get an empty string.
     */
    public static String getAcid() {
        String acid = AppInfo.getAcid();
        if (TextUtils.isEmpty(acid) || acid.equals("999")) acid = "您还没有打标";
        return acid;
    }


    /**
     * Initialization parameters
     * Collects SDK and device information and starts the statistics report.
     *
     * @param activity calling activity
     * @param appId    application id, must not be empty
     */
    public static void init(Activity activity, String appId) {
        Logger.info("开始调用应用init接口!!");
        // A null activity is only logged, because there is no context for a toast, and init stops
        // before any state changes.
        if (activity == null) {
            Logger.error("Activity is null ");
            return;
        }
        // An empty appId aborts before anything is stored, so an appId from an earlier successful
        // init stays in place.
        if (TextUtils.isEmpty(appId)) {
            Toast.makeText(activity, "appId不能为空  ", Toast.LENGTH_LONG).show();
            return;
        }

        /** 存储屏幕横竖屏 */
        try {
            // The landscape flag is always written as 1. A failure here is only logged, and init
            // still goes on.
            SharedPreferences screenType = activity.getSharedPreferences("fentenix_config", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = screenType.edit();
            editor.putInt("mark_landscape", 1);
            // commit writes synchronously, so the flag is saved before SdkConfig is initialised
            // below.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("screenType saved to sharedPrefences failed。" + e.toString());
        }
        // SdkConfig is given the application context, not the activity, so it can outlive this
        // screen.
        SdkConfig.getInstance().init(activity.getApplicationContext());
        // The appId is kept both here, for startPay, and in SdkConfig, for the rest of the SDK.
        FenteNix.appId = appId;
        SdkConfig.getInstance().appId = appId;

        // The header combines the fixed version and platform constants with this device's id, the
        // appId and the action name "gameinit".
        InitRequestHeader initRequestHeader = new InitRequestHeader(ABSHeader.Version,
                ABSHeader.Version_SDK, DeviceUtils.getDeviceId(activity), appId, "gameinit", ABSHeader.PlatID);

        PackageManager pm = activity.getPackageManager();
        // Stays null if the package lookup fails, and StatsReporter.start then receives null
        // package info.
        StatsPackageInfo mStatsPackageInfo = null;
        try {
            ApplicationInfo ai = pm.getApplicationInfo(activity.getPackageName(), 0);
            PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);

            String firstInstallTime = "";
            // The install time is read only when SDK_INT is above 8. Otherwise it is sent as an
            // empty string.
            if (Build.VERSION.SDK_INT > 8) {
                firstInstallTime = pi.firstInstallTime + "";
            }
            // Numeric fields become strings by concatenation with "". For example, versionCode 12
            // becomes "12".
            mStatsPackageInfo = new StatsPackageInfo(ai.name, ai.packageName, pi.versionCode + "", firstInstallTime, "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.error("statistics package name not found");
        }

        // No real device details are collected here; every field is the literal "N/A".
        DeviceStats deviceStats = new DeviceStats("N/A", "N/A", "N/A", "N/A", "N/A", "N/A");
        StatsReporter.start(activity, initRequestHeader, mStatsPackageInfo, deviceStats, "http://data.paysdk.example:8083/");
        EventTracker.onInit();
        EventTracker.track("init", null);
        // Flushing after tracking sends the "init" event straight away instead of leaving it
        // queued.
        StatsReporter.flush();
    }

    /**
     * Boot pays
     *
     * @param activity           use activity
     * @param paramUrl           order parameters
     * @param iPayResultCallback
     * @see IPayResultCallback
     */
    public static void startPay(Activity activity, String paramUrl,
                                IPayResultCallback iPayResultCallback) {
        // With a null activity, the call is only logged, and the callback is never invoked.
        if (activity == null) {
            Logger.error("Activity is null ");
            return;
        }


        // Without a callback, the only feedback is a short toast, because there is nowhere to
        // deliver a result.
        if (iPayResultCallback == null) {
            Toast.makeText(activity, "startPay -- IPayResultCallback is null ", Toast.LENGTH_SHORT).show();
            Logger.debug("startPay 回调地址不能为空");
            return;
        }
        // An empty order string is reported through the callback as PAY_ERROR with an empty sign
        // value.
        if (TextUtils.isEmpty(paramUrl)) {
            Logger.debug("startPay paramUrl 参数不能为空");
            iPayResultCallback.onPayResult(FenteNix.PAY_ERROR, "", "startPay paramUrl 参数不能为空");
            return;
        }
        Logger.debug("CpOrder :" + paramUrl);
        // The debounce runs only after the argument checks, so invalid calls do not move the click
        // timestamp. A second valid call within 500 ms gets PAY_ERROR with a "do not resubmit"
        // message.
        if (!isCanLoading()) {
            iPayResultCallback.onPayResult(FenteNix.PAY_ERROR, "", "请勿重复提交");
            return;
        }
        try {
            Logger.info("开始提交");
            SDKMain sdkMain = SDKMain.getInstance();
            // Passes the appId stored by init together with the order parameters.
            sdkMain.init(activity, appId, paramUrl);
            // The raw callback is stored on SDKMain while the wrapper below is registered in
            // CallbackUtil, which PayBaseActivity reads. The wrapper clears the SDKMain reference
            // once a result has been delivered.
            SDKMain.mPayResultCallback = iPayResultCallback;
            CallbackUtil.setCallback(new IPayResultCallback() {

                @Override
                public void onPayResult(int resultCode, String signvalue,
                                        String resultInfo) {
                    iPayResultCallback.onPayResult(resultCode, signvalue, resultInfo);
                    SDKMain.mPayResultCallback = null;
                    Logger.info("支付完成 RetCode" + resultCode + "ResultInfo" + resultInfo);
                }
            });

            EventTracker.onStartPay();
            EventTracker.track("call_startpay", null);
            // From here, SDKMain drives the payment, and results come back through the wrapper
            // above.
            sdkMain.onPreCallPayHub(null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Logger.info("开始支付异常：参数异常");
            iPayResultCallback.onPayResult(PAY_FAIL_DEFAULT, "", "系统异常");
            SDKMain.mPayResultCallback = null;
        }


    }


    /**
     * Avoid repeated click-on
     *
     * @return false if called again within 500 ms
     */
    public static boolean isCanLoading() {
        // Both checks and records the time: the timestamp moves only when a call is allowed. For
        // example, with calls at 1000 ms, 1400 ms and 1600 ms, the second call gives elapsed 400
        // and is refused. The third call measures from 1000, gives 600 and is allowed. Math.abs
        // makes a clock that jumps backwards by 500 ms or less also count as too soon.
        try {
            long now = System.currentTimeMillis();
            long elapsed = Math.abs(now - lastClickTime);
            if (elapsed <= 500) {
                return false;
            } else {
                lastClickTime = now;
                return true;
            }
        } catch (Exception e) {
            return true;
        }
    }

}
