/*
 * Keeps one report template and a queue of events in static state shared by every caller, with
 * each method synchronized on the class. start builds the template and the target URL, and add
 * appends timestamped events. flush copies the template, attaches the queued events, empties the
 * queue and posts the body on a new thread. Until start has succeeded, flush does nothing and
 * events keep collecting.
 */
package com.fentenix.stats.report;

import android.app.Activity;

import com.fentenix.SdkConfig;
import com.fentenix.interfaces.network.HttpReqTask;
import com.fentenix.stats.bean.DeviceStats;
import com.fentenix.stats.bean.InitRequestHeader;
import com.fentenix.stats.bean.StatsPackageInfo;
import com.fentenix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the tracked events and sends them to the stats server, with the header, package and
 * device given to start, each time flush is called. Events tracked before start wait for it.
 */
public class StatsReporter {

    /**
     * Null until start succeeds; flush reads null as not started.
     */
    private static String url;
    private static JSONObject report;
    /**
     * Replaced with a fresh array after each flush; events added before start wait here.
     */
    private static JSONArray events = new JSONArray();

    /**
     * baseUrl's scheme, host and port give way to the "pay.server" setting.
     */
    public static synchronized void start(Activity activity, InitRequestHeader header, StatsPackageInfo packageInfo,
                                          DeviceStats deviceStats, String baseUrl) {
        try {
            // A null packageInfo puts null, which leaves Package out of the report.
            report = new JSONObject().put("Header", header.toJson())
                    .put("Package", packageInfo == null ? null : packageInfo.toJson())
                    .put("Device", deviceStats.toJson());
            // url is set only after the template is built, so if building it throws, a first start
            // leaves flush a no-op.
            url = SdkConfig.url(baseUrl) + "fentenix/stats";
        } catch (JSONException e) {
            Logger.error("stats start failed " + e);
        }
    }

    public static synchronized void add(String event, String scene, JSONObject extra) {
        try {
            // Time is taken when the event is added, not when it is sent.
            events.put(new JSONObject().put("Event", event).put("Scene", scene).put("Extra", extra)
                    .put("Time", System.currentTimeMillis()));
        } catch (JSONException e) {
            Logger.error("stats event dropped " + e);
        }
    }

    public static synchronized void flush() {
        // Nothing is sent when there are no events, and events stay queued while url is null.
        if (url == null || events.length() == 0) {
            return;
        }
        // Copied into final locals, so the thread sends this flush's target and body even if start
        // runs again.
        final String target = url;
        final String body;
        try {
            // The template is copied through its string form, so adding Events never changes
            // report itself.
            body = new JSONObject(report.toString()).put("Events", events).toString();
        } catch (JSONException e) {
            Logger.error("stats report failed " + e);
            return;
        }
        // The queue is emptied only after the body is built; events are not queued again if the
        // send later fails.
        events = new JSONArray();
        // The network call runs on its own thread, outside the class lock and off the caller's
        // thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    HttpReqTask.open(target, body);
                } catch (Exception e) {
                    Logger.error("stats not sent " + e);
                }
            }
        }.start();
    }
}
