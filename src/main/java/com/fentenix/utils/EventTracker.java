/*
 * Keeps one static scene that onInit and onStartPay switch, and hands every tracked event to
 * StatsReporter with the scene current at that moment; onEvent does the same as track.
 */
package com.fentenix.utils;

import com.fentenix.stats.report.StatsReporter;

import org.json.JSONObject;

/**
 * Records usage events for the stats server; each event carries the scene it happened in
 * (init or pay). StatsReporter.flush sends them.
 */
public class EventTracker {

    /**
     * Stays empty until onInit or onStartPay runs, so events tracked before then carry an empty
     * scene.
     */
    private static String scene = "";

    public static void onInit() {
        scene = "init";
    }

    public static void onStartPay() {
        scene = "pay";
    }

    public static void track(String event, JSONObject extra) {
        StatsReporter.add(event, scene, extra);
    }

    public static void onEvent(String event, JSONObject extra) {
        track(event, extra);
    }
}
