/*
 * One shared registry of plugin activities: exit finishes every activity recorded and empties the
 * list so that it can be used again.
 */
package com.welsalia.plugin.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录插件的页面, 返回商家时一起关闭
 */
public class ExitApplication {

    private static ExitApplication instance;

    /**
     * Holds strong references until exit runs, and the list is not synchronized.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** 关闭所有插件页面 */
    public void exit(Activity activity) {
        for (Activity each : activities) {
            each.finish();
        }
        activities.clear();
    }
}
