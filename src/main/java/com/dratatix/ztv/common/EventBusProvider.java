package com.dratatix.ztv.common;

import android.app.Activity;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 为每个页面创建单独的EventBus
 */
public class EventBusProvider {

    private static final String                                        TAG               = "a";
    /**
     * Holds each activity weakly, so its entry goes once the activity is gone. Guarded by itself.
     */
    private static final WeakHashMap<Activity, ActivityEventBus>       activityBuses     = new WeakHashMap<>();
    private static       AtomicBoolean                                 initialized       = new AtomicBoolean(false);

    private static volatile EventBus defaultBus;

    /**
     * 根据当前Activity获取EventBus
     *
     * @param activity 当前页面
     * @return the activity's own EventBus; the default one for a null activity
     */
    public static EventBus getBus(Activity activity) {
        // A null activity gets the shared default bus instead of a per-page bus.
        if (activity == null) {
            Log.e(TAG, "Can't find the activity, the activity is null!");
            return getDefaultBus();
        }
        // An activity with no entry yet gets its own, so its posts reach only its own subscribers.
        ActivityEventBus bus;
        synchronized (activityBuses) {
            bus = activityBuses.get(activity);
            if (bus == null) {
                bus = new ActivityEventBus();
                activityBuses.put(activity, bus);
            }
        }
        return bus.getBus();
    }

    private static EventBus getDefaultBus() {

        // Double-checked locking. Because the field is volatile, other threads see the bus only
        // once it is fully built.
        if (defaultBus == null) {
            synchronized (EventBusProvider.class) {
                if (defaultBus == null) {
                    defaultBus = new EventBus();
                }
            }
        }
        return defaultBus;
    }

    /*package*/
    static class ActivityEventBus {

        private volatile EventBus bus;

        /**
         * 获取 EventBus
         */
        EventBus getBus() {
            // This uses the same double-checked pattern, but each instance locks on itself, so two
            // pages never wait on each other.
            if (bus == null) {
                synchronized (this) {
                    if (bus == null) {
                        bus = new EventBus();
                    }
                }
            }
            return bus;
        }

    }
}
