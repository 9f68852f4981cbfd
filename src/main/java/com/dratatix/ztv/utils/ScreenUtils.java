/*
 * Measures the default display once and caches its longer and shorter pixel sides in static fields
 * that both getters share. Whichever getter runs first fills both values, and later calls return
 * them without touching the context. Because max and min ignore orientation, rotation does not
 * change the pair. If no WindowManager is found, the cache stays 0, the getter returns 0, and the
 * next call tries again.
 */
package com.dratatix.ztv.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

    private static int maxSide;

    private static int minSide;

    /**
     * An Activity's own WindowManager is used first; any other context falls back to the system
     * window service.
     */
    private static WindowManager getWindowManager(Context context) {
        if (context != null && context instanceof Activity) {
            return ((Activity) context).getWindowManager();
        } else if (context != null) {
            return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return null;
    }

    public static int getScreenMaxSize(Context context) {
        // 0 marks a value not yet measured. Example: a 1080×1920 portrait screen gives maxSide
        // 1920 and minSide 1080, the same as in landscape.
        if (maxSide == 0) {
            WindowManager wm = getWindowManager(context);
            if (wm != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(outMetrics);
                maxSide = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
                minSide = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            }
        }
        return maxSide;
    }

    public static int getScreenMinSize(Context context) {
        if (minSide == 0) {
            WindowManager wm = getWindowManager(context);
            if (wm != null) {
                DisplayMetrics outMetrics = new DisplayMetrics();
                Display display = wm.getDefaultDisplay();
                display.getMetrics(outMetrics);
                maxSide = Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
                minSide = Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
            }
        }
        return minSide;
    }
}
