/*
 * Tracks the SDK's activities in a list that package code adds to and removes from, so
 * finishAllActivity can close them all at once and forget them.
 */
package com.fentenix.interfaces.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's open screens.
 */
public class ActivityManager {

    private static ActivityManager instance;

    /**
     * Holds strong references until removal or finishAllActivity; duplicates are kept, and remove
     * drops one at a time.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    void add(Activity activity) {
        activities.add(activity);
    }

    void remove(Activity activity) {
        activities.remove(activity);
    }

    public void finishAllActivity() {
        for (Activity activity : activities) {
            activity.finish();
        }
        // Cleared after the loop rather than during it, since removing while iterating would throw
        // ConcurrentModificationException.
        activities.clear();
    }
}
