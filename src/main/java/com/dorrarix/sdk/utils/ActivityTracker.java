/*
 * Keeps a static list that callers fill with add and empty with remove, so finishAll can close all
 * open activities in one call. Every method locks on the class, so calls from different threads
 * never touch the list at the same time.
 */
package com.dorrarix.sdk.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stack of the open activities.
 */
public class ActivityTracker {

    private static final ArrayList<Activity> activities = new ArrayList<>();

    public static synchronized void add(Activity activity) {
        activities.add(activity);
    }

    public static synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized List<Activity> getActivities() {
        // Returns a copy, so a caller can iterate over it while other threads add or remove.
        return new ArrayList<>(activities);
    }

    /** Finishes every tracked activity and the given one. */
    public static synchronized void finishAll(Activity activity) {
        // Loops over a copy so that finishing does not depend on the list staying unchanged during
        // the loop.
        for (Activity a : new ArrayList<>(activities)) {
            if (!a.isFinishing()) a.finish();
        }
        activities.clear();
        if (activity != null && !activity.isFinishing()) activity.finish();
    }
}
