package com.dorrarix.sdk.utils;

import android.content.res.Resources;

public class SizeUtil {

    /** dp to px on the system display. */
    public static int toPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
