package com.dratatix.ztv.common;

import android.app.Activity;
import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 为每个页面创建单独的EventBus
 */
public class EventBusProvider {

    private static final String                                        TAG               = "a";
    private static final ConcurrentHashMap<Activity, ActivityEventBus> activityBuses     = new ConcurrentHashMap<>();
    private static       AtomicBoolean                                 initialized       = new AtomicBoolean(false);

    private static volatile EventBus defaultBus;

    /**
     * 根据当前Activity获取EventBus
     *
     * @param activity 当前页面
     * @return 对应的EventBus，找不到时返回默认的EventBus
     */
    public static EventBus getBus(Activity activity) {
        // A null activity gets the shared default bus instead of a per-page bus.
        if (activity == null) {
            Log.e(TAG, "Can't find the activity, the activity is null!");
            return getDefaultBus();
        }
        // An activity with no entry also falls back to the default bus. Its posts then reach every
        // subscriber on that shared bus.
        ActivityEventBus bus = activityBuses.get(activity);
        if (bus == null) {
            Log.e(TAG, "Can't find the activity, it has been removed!");
            return getDefaultBus();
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
